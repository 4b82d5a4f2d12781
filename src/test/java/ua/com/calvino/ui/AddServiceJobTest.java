/*
 * Runs the add-service flow end to end against the loopback server as the seed specialist. It
 * drives the form by taps as a user would, then checks both the form's state and the profile's
 * list after it is loaded again. The helpers open the form and its selection steps, count photo
 * cells in the form's grid, and build a content URI whose stream gives no length ahead. The
 * expected counts rest on the seed data: three services, the first holding three photos.
 */
package ua.com.calvino.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.Channels;
import java.util.ArrayList;

import ua.com.calvino.AppTestCase;

import ua.com.calvino.R;
import ua.com.calvino.application.App;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16: a specialist adds a service step by step with a photo from the device, or with a brand of its own; edits one,
 * removing a photo in the preview and adding others up to ten; and deletes it. The profile's service list, loaded
 * again, shows the server's state.
 */
public class AddServiceJobTest extends AppTestCase {

	/**
	 * A fresh folder for each test, passed to ClientProfileJobTest.png for the images the picker
	 * returns; JUnit deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();


	@Before
	public void logIn() {
		startAs("master@example.com");
		screen(ActivityMain.Screen.SPECIALIST_PROFILE);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the duration's text is measured in its real font
	public void addServiceWithPhoto() throws Exception {
		openNewServiceAtCategory();
		choose(R.id.itemAddServiceBrand, 0);
		choose(R.id.itemAddServiceProcedure, 1);
		assertEquals("Clipper and scissors cut.", ((TextView) view(R.id.lblAddServiceDescription)).getText().toString());
		// The duration stays disabled until a price is typed, and the add button stays disabled
		// until a duration is set as well.
		assertFalse(view(R.id.editAddServiceDuration).isEnabled());
		((TextView) view(R.id.editAddServicePrice)).setText("400");
		assertTrue(view(R.id.editAddServiceDuration).isEnabled());
		assertFalse(view(R.id.btnAddService).isEnabled());
		click(R.id.editAddServiceDuration);
		((TimePickerDialog) alert()).updateTime(1, 30);
		tap(alert().getButton(AlertDialog.BUTTON_POSITIVE));
		EditText duration = view(R.id.editAddServiceDuration);
		assertEquals("1 hour 30 minutes", duration.getText().toString());
		// The text's width must not exceed the field's width minus both paddings, or part of the
		// label would be cut off.
		assertTrue("duration cut", duration.getPaint().measureText(duration.getText().toString())
				<= duration.getWidth() - duration.getTotalPaddingLeft() - duration.getTotalPaddingRight());
		assertTrue(view(R.id.btnAddService).isEnabled());
		click(R.id.btnAddExample);
		// The photo comes from streamedPhoto, so the byte comparison at the end shows the upload
		// read the stream to its end.
		pick(streamedPhoto());
		assertEquals(1, photos());
		click(R.id.btnAddService);
		screen(ActivityMain.Screen.SPECIALIST_PROFILE);
		// The count label changes only once the list is loaded again, so the test waits for 4, the
		// three seed services plus this one, before reading row 3.
		waitFor(() -> "4".equals(((TextView) view(R.id.lblSpecDetServiceNum)).getText().toString()));
		View added = row(R.id.listSpecDet, 3);
		assertEquals("Men's haircut", ((TextView) added.findViewById(R.id.name)).getText().toString());
		assertEquals(1, ((ViewGroup) added.findViewById(R.id.gallery)).getChildCount());
		// The server got the whole photo.
		tap(added);
		screen(ActivityMain.Screen.ADD_SERVICE);
		// The edit form holds the saved service's sample image URLs from the server; fetching the
		// first directly must give exactly the PNG bytes that were sent.
		try (InputStream in = new URL(App.getAppState().currentService.sampleImages[0]).openStream()) {
			assertArrayEquals(ClientProfileJobTest.PNG, in.readAllBytes());
		}
	}

	@Test
	public void newBrandNeedsAName() {
		openNewServiceAtCategory();
		click(R.id.itemAddServiceBrand);
		screen(ActivityMain.Screen.SELECTION);
		// A tap on the first brand row right after notifyDataSetChanged, before any layout, must
		// leave the selection screen open.
		tapBeforeLayout(R.id.listSelection, 0);
		assertEquals(ActivityMain.Screen.SELECTION, activity.getCurrentScreen());
		RecyclerView brands = view(R.id.listSelection);
		// The last row of the brand list leads to the form for a new brand.
		tap(row(R.id.listSelection, brands.getAdapter().getItemCount() - 1));
		screen(ActivityMain.Screen.ADD_ENTITY);
		TextView name = view(R.id.editAddEntityName);
		// Typing a name and then clearing it must disable the add button again.
		name.setText("Nova");
		name.setText("");
		assertFalse(view(R.id.btnAddEntity).isEnabled());
		name.setText("Nova");
		click(R.id.btnAddEntity);
		screen(ActivityMain.Screen.ADD_SERVICE);
		ArrayList<View> shown = new ArrayList<>();
		// Back on the form, exactly one view in the brand item shows the new name.
		view(R.id.itemAddServiceBrand).findViewsWithText(shown, "Nova", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
	}

	@Test
	public void tenPhotosLeaveNoAddCellAndTheDurationStillSets() throws Exception {
		tap(row(R.id.listSpecDet, 0));
		screen(ActivityMain.Screen.ADD_SERVICE);
		// From the first service's three photos, seven picks bring the grid to ten; at that point
		// the add cell is gone from the view tree.
		while (photos() < 10) {
			click(R.id.btnAddExample);
			pick(ClientProfileJobTest.png(tmp));
		}
		assertNull(top().getView().findViewById(R.id.btnAddExample));
		click(R.id.editAddServiceDuration);
		((TimePickerDialog) alert()).updateTime(2, 0);
		tap(alert().getButton(AlertDialog.BUTTON_POSITIVE));
		// With the grid full, setting the duration must still enable saving.
		assertTrue(view(R.id.btnAddService).isEnabled());
	}

	@Test
	public void editServicePhotosThenDelete() throws Exception {
		tap(row(R.id.listSpecDet, 0));
		screen(ActivityMain.Screen.ADD_SERVICE);
		assertEquals(View.VISIBLE, view(R.id.btnAddServiceDelete).getVisibility());
		assertEquals(3, photos());
		// findViewById returns the first cell with the photo id, so the preview opens on the first
		// photo.
		click(R.id.btnExampleImg);
		screen(ActivityMain.Screen.PREVIEW);
		click(R.id.btnPreviewRemove);
		screen(ActivityMain.Screen.ADD_SERVICE);
		assertEquals(2, photos());
		click(R.id.btnAddExample);
		pick(ClientProfileJobTest.png(tmp));
		assertEquals(3, photos());
		((TextView) view(R.id.editAddServicePrice)).setText("550");
		click(R.id.btnAddService);
		screen(ActivityMain.Screen.SPECIALIST_PROFILE);
		// Editing keeps the count at 3; the row shows the new price 550 and three photos, one
		// removed and one added.
		waitFor(() -> "3".equals(((TextView) view(R.id.lblSpecDetServiceNum)).getText().toString()));
		View edited = row(R.id.listSpecDet, 0);
		assertTrue(((TextView) edited.findViewById(R.id.price)).getText().toString().contains("550"));
		assertEquals(3, ((ViewGroup) edited.findViewById(R.id.gallery)).getChildCount());

		tap(edited);
		screen(ActivityMain.Screen.ADD_SERVICE);
		click(R.id.btnAddServiceDelete);
		screen(ActivityMain.Screen.SPECIALIST_PROFILE);
		// Deleting the first service leaves two, with Hair colouring now at the top.
		waitFor(() -> "2".equals(((TextView) view(R.id.lblSpecDetServiceNum)).getText().toString()));
		assertEquals("Hair colouring", ((TextView) row(R.id.listSpecDet, 0).findViewById(R.id.name)).getText().toString());
	}

	/** A photo from a content provider whose stream, like a pipe's, tells of no bytes available before its end. */
	private static Uri streamedPhoto() {
		// Both a stream and a cursor are registered for the URI, so whatever reads it gets the
		// PNG's bytes and, from the cursor, the name photo.png.
		Uri uri = Uri.parse("content://ua.com.calvino.test/photo");
		ShadowContentResolver resolver = shadowOf(App.getAppContext().getContentResolver());
		resolver.registerInputStreamSupplier(uri,
				() -> Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(ClientProfileJobTest.PNG))));
		// Every column lookup returns index 0 and every string read returns photo.png, so any name
		// query on this URI gets the same answer.
		resolver.setCursor(uri, new BaseCursor() {
			@Override
			public int getColumnIndex(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return "photo.png";
			}

			@Override
			public void close() {
			}
		});
		return uri;
	}

	/** From the profile's menu, opens a new service form of the first type and picks its first category. */
	private void openNewServiceAtCategory() {
		click(R.id.btnSpecDetFavorite);
		click(R.id.menu_item_add);
		screen(ActivityMain.Screen.ADD_SERVICE);
		ViewGroup types = view(R.id.layoutAddServiceType);
		// The type row fills in after the form opens, so the test waits for its four children
		// before tapping the first.
		waitFor(() -> types.getChildCount() == 4);
		tap(types.getChildAt(0));
		choose(R.id.itemAddServiceCategory, 0);
	}

	/** Opens a selection step of the form and picks the row at the position. */
	private void choose(int item, int position) {
		click(item);
		screen(ActivityMain.Screen.SELECTION);
		tap(row(R.id.listSelection, position));
		screen(ActivityMain.Screen.ADD_SERVICE);
	}

	/** The photos in the form's grid. */
	private int photos() {
		// The grid is rows of cells; only cells with the photo id are counted, so the add cell is
		// left out.
		ViewGroup rows = view(R.id.containerAddServiceExamples);
		int n = 0;
		for (int i = 0; i < rows.getChildCount(); i++)
			for (int j = 0; j < ((ViewGroup) rows.getChildAt(i)).getChildCount(); j++)
				n += ((ViewGroup) rows.getChildAt(i)).getChildAt(j).getId() == R.id.btnExampleImg ? 1 : 0;
		return n;
	}
}
