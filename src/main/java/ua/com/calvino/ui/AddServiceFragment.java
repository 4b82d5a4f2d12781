package ua.com.calvino.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.AppFormats;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Category;
import ua.com.calvino.model.Entity;
import ua.com.calvino.model.SampleImage;
import ua.com.calvino.model.Service;
import ua.com.calvino.model.json.JsBodyCreateService;
import ua.com.calvino.model.json.JsBodyUpdateService;
import ua.com.calvino.ui.ActivityMain.TransitionMode;
import ua.com.calvino.ui.ActivityMain.Screen;
import ua.com.calvino.ui.ActivityMain.Animation;
import ua.com.calvino.ui.view.ItemAddService;

public class AddServiceFragment extends RequestFragment
		implements TimePickerDialog.OnTimeSetListener, View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

	private static final int availableWidth = AppFormats.screenWidth

			- (App.getAppResources().getDimensionPixelSize(R.dimen.addServiceItemHorMargin) * 2);
	/**
	 * Four square cells share the row with three 1-px separators, hence subtracting 3 before
	 * dividing; e.g. 1000 px available gives (1000 - 3) / 4 = 249 px per cell.
	 */
	private static final int itemSize = (availableWidth - 3) / 4;
	private static final int serviceTypeHeight =
			App.getAppResources().getDimensionPixelSize(R.dimen.serviceTypeHeight);
	private static final int serviceTypeTextSize =
			App.getAppResources().getDimensionPixelSize(R.dimen.addServiceServTypeTextSize);

	private Button addButton;
	private HorizontalScrollView categoryScroll;
	private LinearLayout categoryContainer;
	private ItemAddService categoryItem;
	private ItemAddService brandItem;
	private ItemAddService procedureItem;
	private TextInputLayout priceLayout;
	private EditText priceInput;
	private TextInputLayout durationLayout;
	private EditText durationInput;

	private TextView examplesLabel;

	private TextView descriptionHeader;
	private TextView descriptionText;

	private LinearLayout examplesContainer;

	private Entity selectedTag;
	private Entity selectedBrand;
	private Entity selectedProcedure;

	private FrameLayout addExampleFrame;
	private int selectedCategoryIndex = -1;
	private int durationMinutes;
	private ArrayList<SampleImage> sampleImages;
	private ArrayList<String> serverImageUrls;

	public static AddServiceFragment newInstance(boolean isEdit) {
		final Bundle args = new Bundle(1);
		args.putBoolean("edit", isEdit);

		final AddServiceFragment fragment = new AddServiceFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Removes the image at indexToRemove by turning the last cell back into the "add" cell and
	 * re-binding every later image one cell earlier, so grid position always matches list index.
	 */
	private void removeExampleAt(final int indexToRemove)
	{
		//Remove last examples frame
		int row = examplesContainer.getChildCount() - 1;
		LinearLayout rowLayout = (LinearLayout)examplesContainer.getChildAt(row);
		int column = rowLayout.getChildCount() - 1;
		// At the 10-image limit no "add" cell exists, so the last image cell itself becomes the
		// "add" cell instead of being removed.
		if(sampleImages.size() < 10)
		{
			//remove add button
			if(column > 0)//we have more than 1 cell in a row
			{
				rowLayout.removeViewAt(column);
				--column;
			}
			else//we have only one cell in a row
			{
				examplesContainer.removeViewAt(row);//remove row view
				rowLayout = (LinearLayout)examplesContainer.getChildAt(row - 1);
				column = 3;
			}
		}
		addExampleFrame = (FrameLayout)rowLayout.getChildAt(column);//get frame layout of last cell
		addExampleFrame.setId(R.id.btnAddExample);
		ImageView exampleImg = (ImageView)addExampleFrame.getChildAt(0);
		exampleImg.setScaleType(ImageView.ScaleType.CENTER);
		exampleImg.setImageResource(R.drawable.ic_editphoto);
		// Removal from the list happens after the grid is trimmed, because the size check above
		// must see the count before removal.
		sampleImages.remove(indexToRemove);

		//Now change the tags of next frames onwards
		final Activity activity = getActivity();
		// Cells are laid out four per row, so index 6 sits in row 1, column 2.
		row = indexToRemove / 4;//row of the cell to remove
		column = indexToRemove % 4;//column of the cell to remove
		FrameLayout exampleFrame;
		for(int i = indexToRemove; i < sampleImages.size(); ++i)
		{
			rowLayout = (LinearLayout)examplesContainer.getChildAt(row);
			exampleFrame = (FrameLayout)rowLayout.getChildAt(column);
			// The tag is the list index that onClick uses to open the preview, so it must be
			// refreshed after every shift.
			exampleFrame.setTag(i);//set the index as a tag
			exampleImg = (ImageView)exampleFrame.getChildAt(0);
			exampleImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(activity).load(sampleImages.get(i).imgUri).into(exampleImg);

			++column;//move to the next column
			if(4 == column)//new row
			{
				column = 0;//reset columns counter
				++row;//go to the next row
			}
		}
	}

	/**
	 * Fills the pending "add" cell with imgData (if any) and then appends a fresh "add" cell,
	 * starting a new row when the current one holds four cells. A null imgData only appends the
	 * "add" cell.
	 */
	private void addExample(final Uri imgData, final boolean fromServer)
	{
		final Activity activity = getActivity();
		int index = sampleImages.size();
		if(imgData != null && addExampleFrame != null)
		{
			sampleImages.add(new SampleImage(imgData, fromServer));
			//Initialise the image
			ImageView exampleImg = (ImageView)addExampleFrame.getChildAt(0);
			exampleImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(activity).load(imgData).into(exampleImg);
			addExampleFrame.setId(R.id.btnExampleImg);
			addExampleFrame.setTag(index);//set the index as a tag
			// The filled cell is no longer the "add" cell; the field stays null when the 10-image
			// limit is reached.
			addExampleFrame = null;
			++index;
		}
		//Now add an example layout to the current layout
		int row;
		LinearLayout rowLayout;
		// The count includes the just-filled image, so an index of 0, 4 or 8 means a new row is
		// needed.
		if(index % 4 == 0)//last row is filled or there are no images yet
		{
			row = examplesContainer.getChildCount();
			//Create linear layout for the row
			rowLayout = new LinearLayout(activity);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, itemSize);

			// Rows after the first get one extra pixel of height for the 1-px top stroke of their
			// cells.
			if(row > 0)//add 1 px bottom margin (below 1st row)
			{
				params.height += 1;
			}
			//Add layout to the page
			examplesContainer.addView(rowLayout, params);
		}
		else
		{
			//Get the last example row to set the next image in it
			row = examplesContainer.getChildCount() - 1;
			rowLayout = (LinearLayout)examplesContainer.getChildAt(examplesContainer.getChildCount() - 1);
		}
		// Images are capped at 10; once there are 10, no "add" cell is created and addExampleFrame
		// stays null.
		if(index < 10)//maximum 10 images to add
		{
			//Create frame layout for new image
			addExampleFrame = new FrameLayout(activity);
			addExampleFrame.setId(R.id.btnAddExample);
			addExampleFrame.setBackgroundResource(R.color.titleBar);
			addExampleFrame.setClickable(true);
			addExampleFrame.setOnClickListener(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
			int paddingLeft = 0;
			int paddingTop = 0;
			// Every cell but the first in a row is 1 px wider and padded 1 px on the left, so the
			// background shows through as a divider.
			if(rowLayout.getChildCount() > 0)//Should be 4 or less cells in a row
			{
				paddingLeft = 1;//1 px padding from left
				params.width += 1;//add 1 px width to the cell
			}
			if(row > 0)//not first row, need to add stroke on top
			{
				paddingTop = 1;//1 px padding from top
				params.height += 1;//add 1 px height to the cell
			}
			addExampleFrame.setPadding(paddingLeft, paddingTop, 0, 0);
			rowLayout.addView(addExampleFrame, params);
			//Create image
			final ImageView exampleImg = new ImageView(activity);
			exampleImg.setScaleType(ImageView.ScaleType.CENTER);
			exampleImg.setImageResource(R.drawable.ic_editphoto);
			addExampleFrame.addView(exampleImg
					, new FrameLayout.LayoutParams(itemSize, itemSize));
		}
	}

	/**
	 * Changing category clears every dependent selection, because tag, brand and procedure lists
	 * are chosen per category.
	 */
	private void onCategorySelected(final View selectedButton)
	{
		if(-1 != selectedCategoryIndex)
		{
			categoryContainer.getChildAt(selectedCategoryIndex).setSelected(false);
			resetFields(true, true, true, true, true);
		}
		selectedButton.setSelected(true);
		// The tag was set to the category's array index in populateCategories.
		selectedCategoryIndex = (int) selectedButton.getTag();
		categoryItem.setAvailable(true);
	}

	/**
	 * Clears the chosen dependent fields. The example images are always cleared and the grid
	 * rebuilt with a single disabled "add" cell, whatever flags are passed.
	 */
	private void resetFields(final boolean resetCategory, final boolean resetBrand
			, final boolean resetProcedure, final boolean resetPrice, final boolean resetDuration) {
		//disabling button would not allow to add service with empty mandatory fields
		addButton.setEnabled(false);
		if(resetCategory)
		{
			selectedTag = null;
			categoryItem.setValue(null);
			categoryItem.setAvailable(false);
		}
		if(resetBrand)
		{
			selectedBrand = null;
			brandItem.setValue(null);
			brandItem.setAvailable(false);
		}
		if(resetProcedure)
		{
			selectedProcedure = null;
			procedureItem.setValue(null);
			procedureItem.setAvailable(false);
			descriptionHeader.setSelected(false);
			descriptionText.setText("");
		}
		if(resetPrice)
		{
			priceLayout.setEnabled(false);
			priceLayout.setAlpha(0.4f);
			priceInput.setText("");
		}
		if(resetDuration)
		{
			durationMinutes = 0;
			durationLayout.setEnabled(false);
			durationLayout.setAlpha(0.4f);
			durationInput.setText("");
		}
		sampleImages.clear();
		examplesLabel.setSelected(false);
		examplesContainer.removeAllViews();
		addExample(null, false);
		// Images can only be added after a non-zero duration is chosen, see onTimeSet.
		addExampleFrame.setEnabled(false);
	}

	private void submitNewService(final String[] serviceImages) {
		JsBodyCreateService body = new JsBodyCreateService();
		body.SpecialistID = App.getAppState().account.id;
		body.Price = Float.parseFloat(priceInput.getText().toString());
		body.Duration = durationMinutes;
		body.ServiceCategoryId = App.getAppState().categories[selectedCategoryIndex].id;
		body.Tags = new int[]{selectedTag.id};
		// An id of -1 marks "no brand", sent as a null name.
		body.BrandName = (-1 == selectedBrand.id) ? null : selectedBrand.name;
		body.ProcedureName = selectedProcedure.name;
		body.ProcedureDescription = selectedProcedure.description;
		body.ServiceImages = serviceImages;

		// Request code 3 is handled in handleResult as "new service created".
		addPendingRequest(App.getApiClient().requestCreateService(body), 3);
	}

	private void scrollToCategory(final int categoryId) {
		final Category[] categories = App.getAppState().categories;
		if(categories != null)
		{
			Button button;
			for(int i = 0; i < categories.length; ++i) {
				if(categories[i].id == categoryId)
				{
					button = (Button)categoryContainer.getChildAt(i);

					button.setSelected(true);
					// The first three buttons fit on screen without scrolling, so only index 3 and
					// above need an explicit scroll.
					if(i >= 3) {

						// Offset of button i: each earlier button is (availableWidth - 2) / 3 wide
						// plus a 1-px gap; e.g. width 902 and i = 4 gives 300 * 4 + 3 = 1203 px.
						final int scrollX = (((availableWidth - 2) / 3) * i) + (i - 1) * 1;
						// The scroll is posted with a delay so it runs after the category buttons
						// have been laid out; scrolling earlier would have no width to move
						// through.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								categoryScroll.scrollTo(scrollX, 0);
							}
						}, 100);
					}
					break;
				}
			}
		}
	}

	private void setCategoriesEnabled(final boolean enable)
	{
		final int categoriesNum = categoryContainer.getChildCount();
		if(categoriesNum > 0)
		{
			Button button;
			for(int i = 0; i < categoriesNum; ++i)
			{
				button = (Button)categoryContainer.getChildAt(i);
				button.setEnabled(enable);
				button.setAlpha((enable) ? 1.0f : 0.4f);
			}
		}
	}

	private void submitServiceUpdate(final String[] serverImages) {
		//update existing service
		final Service currentService = App.getAppState().currentService;
		final JsBodyUpdateService body = new JsBodyUpdateService(currentService.serviceId
				, durationMinutes , Float.parseFloat(priceInput.getText().toString()), serverImages);

		// Request code 4 is shared with delete; both finish by returning to the profile.
		addPendingRequest(App.getApiClient().requestUpdateService(body), 4);
	}

	private void populateCategories()
	{
		final Category[] categories = App.getAppState().categories;
		Button button;
		final int serviceTypeButtonsCount = categories.length;
		Category category;
		// With fewer than three categories the buttons split the whole width minus 1-px gaps;
		// otherwise three fit on screen and the rest scroll. Zero categories here would divide by
		// zero.
		final int width = (serviceTypeButtonsCount < 3)
				? ((availableWidth - (serviceTypeButtonsCount - 1) * 1) / serviceTypeButtonsCount)
				: ((availableWidth - 2) / 3);
		for(int i = 0; i < serviceTypeButtonsCount; ++i)
		{
			category = categories[i];
			//Create button
			button = new Button(getActivity());
			button.setId(R.id.btnServiceType);
			button.setBackgroundResource(R.drawable.bg_btn_service_type);
			button.setTypeface(Fonts.primary);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, serviceTypeTextSize);
			button.setTextColor(ContextCompat.getColorStateList(App.getAppContext()
					, R.color.service_type_btn_text));
			button.setText(category.name);
			button.setOnClickListener(this);
			button.setTag(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width
					, serviceTypeHeight);
			if(i > 0)
			{
				params.leftMargin = 1;
			}
			//Add button to the layout
			categoryContainer.addView(button, params);
		}
	}

	@Override
	public View createView(final LayoutInflater inflater, final ViewGroup container
			, final Bundle savedInstanceState) {
		// These fields are reset on each view creation because the fragment instance may outlive
		// its view.
		durationMinutes = 0;
		sampleImages = new ArrayList<>();
		addExampleFrame = null;

		final View fragmentView = inflater.inflate(R.layout.fragment_add_service, container, false);
		getMainActivity().lockDrawer();//disable opening navigation drawer
		final boolean editService = getArguments().getBoolean("edit");

		//Page header
		fragmentView.findViewById(R.id.btnAddServiceClose).setOnClickListener(this);
		addButton = (Button)fragmentView.findViewById(R.id.btnAddService);
		addButton.setTypeface(Fonts.primary);
		addButton.setEnabled(false);//disabled is default
		addButton.setOnClickListener(this);
		final TextView title = (TextView)fragmentView.findViewById(R.id.lblAddServiceTitle);
		title.setTypeface(Fonts.primary);

		//service type
		categoryScroll = (HorizontalScrollView) fragmentView
				.findViewById(R.id.scrollAddServiceType);
		categoryContainer = (LinearLayout)categoryScroll.findViewById(R.id.layoutAddServiceType);
		//category
		categoryItem = (ItemAddService)fragmentView.findViewById(R.id.itemAddServiceCategory);
		categoryItem.setHeader(R.string.category);
		categoryItem.setOnClickListener(this);
		//brand
		brandItem = (ItemAddService)fragmentView.findViewById(R.id.itemAddServiceBrand);
		brandItem.setHeader(R.string.brand);
		brandItem.setOnClickListener(this);
		//procedure
		procedureItem = (ItemAddService)fragmentView.findViewById(R.id.itemAddServiceProcedure);
		procedureItem.setHeader(R.string.procedure);
		procedureItem.setOnClickListener(this);
		//price
		priceLayout = (TextInputLayout)fragmentView.findViewById(R.id.inputAddServicePrice);
		priceLayout.setTypeface(Fonts.primary);
		priceLayout.setEnabled(false);
		priceLayout.setAlpha(0.4f);//40% opacity
		priceInput = (EditText) priceLayout.findViewById(R.id.editAddServicePrice);
		priceInput.setTypeface(Fonts.primary);
		//duration
		durationLayout = (TextInputLayout)fragmentView.findViewById(R.id.inputAddServiceDuration);
		durationLayout.setTypeface(Fonts.primary);
		durationLayout.setEnabled(false);
		durationLayout.setAlpha(0.4f);//40% opacity
		durationInput = (EditText) durationLayout.findViewById(R.id.editAddServiceDuration);
		durationInput.setTypeface(Fonts.primary);
		durationInput.setEnabled(false);
		durationInput.setOnFocusChangeListener(this);
		durationInput.setOnClickListener(this);
		//field can be clicked, but no keypad is required
		durationInput.setKeyListener(null);
		//examples
		examplesLabel = (TextView)fragmentView.findViewById(R.id.lblAddServiceExamples);
		examplesLabel.setTypeface(Fonts.primary);
		examplesContainer = (LinearLayout)fragmentView.findViewById(R.id.containerAddServiceExamples);
		//First "add image" example
		addExample(null, false);
		// In edit mode the duration is already set, so images may be added at once; for a new
		// service this waits for onTimeSet.
		addExampleFrame.setEnabled(editService);

		//description
		descriptionHeader = (TextView)fragmentView
				.findViewById(R.id.lblAddServiceDescriptionHeader);
		descriptionHeader.setTypeface(Fonts.primary);
		descriptionText = (TextView)fragmentView.findViewById(R.id.lblAddServiceDescription);
		descriptionText.setTypeface(Fonts.primary);

		//Load categories if not initialised already
		if(App.getAppState().categories == null)
		{
			// Request code 1 fills the category buttons once loading completes.
			addPendingRequest(App.getApiClient().requestCategories(), 1);
			UiHelper.showProgressById(getActivity(), R.string.pleaseWait);
		}
		else//categories list is already initialised
		{
			populateCategories();
		}

		if(editService)
		{
			title.setText(R.string.editService);
			addButton.setText(R.string.save);
			final Button deleteButton = (Button)fragmentView.findViewById(R.id.btnAddServiceDelete);
			deleteButton.setTypeface(Fonts.primary);
			deleteButton.setOnClickListener(this);
			deleteButton.setVisibility(View.VISIBLE);

			final Service currentService = App.getAppState().currentService;
			//populate fields with service info
			//setting fields
			// The buttons, not the cache, are checked: the category request started above may fill
			// the cache before this line, while its buttons come only with its result.
			if(categoryContainer.getChildCount() > 0)
			{
				scrollToCategory(currentService.categoryId);
				setCategoriesEnabled(false);
			}
			//disable changing params
			categoryScroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			categoryItem.setValue(currentService.tag);
			categoryItem.setAvailable(false);
			brandItem.setValue(currentService.brandName);
			brandItem.setAvailable(false);
			procedureItem.setValue(currentService.procedureName);
			procedureItem.setAvailable(false);
			descriptionText.setText(currentService.procedureDescription);
			//Activate fields
			priceLayout.setEnabled(true);
			priceLayout.setAlpha(1.f);
			priceInput.setText(String.valueOf(currentService.price));
			durationLayout.setEnabled(true);
			durationLayout.setAlpha(1.f);
			// The stored duration is in milliseconds; e.g. 5400000 ms gives 90 minutes.
			durationMinutes = currentService.duration / 60000;
			durationInput.setText(UiHelper.formatHoursMinutes(durationMinutes));
			//set sample images
			if(currentService.sampleImages != null) {
				for(String imgUrl : currentService.sampleImages)
				{
					addExample(Uri.parse(imgUrl), true);
				}
			}
		}

		// Added last so that setting the stored price above does not trigger afterTextChanged.
		priceInput.addTextChangedListener(this);

		return fragmentView;
	}

	@Override
	protected String getScreenName() {
		return "Add Service";
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the price field reports here; the check guards against other watched editables.
		if(s == priceInput.getText())
		{
			final boolean editService = getArguments().getBoolean("edit");
			if(s.length() > 0)//user has entered text, duration can be updated
			{
				//Activate duration field
				durationLayout.setEnabled(true);
				durationLayout.setAlpha(1.f);

				if(editService)
				{
					final boolean durationOK = durationMinutes > 0;
					addButton.setEnabled(durationOK);
				}
			}
			else
			{
				if(editService)//disable add/save button
				{
					addButton.setEnabled(false);
				}
				else//reset service fields
				{
					// For a new service, clearing the price also clears the duration and images.
					resetFields(false, false, false, false, true);
				}
			}
		}
	}

	@Override
	public void handleError(final int reqNo, ua.com.calvino.model.Error error) {
		final Activity activity = getActivity();
		UiHelper.dismissProgress(activity);

		UiHelper.showErrorDialog(activity,error, null);
	}

	@Override
	public void handleResult(final int reqNo, final Object... result) {
		switch(reqNo)
		{
			case 1://Categories list has been loaded
				//populate slider
				populateCategories();
				UiHelper.dismissProgress(getMainActivity());

				if(getArguments().getBoolean("edit"))
				{
					scrollToCategory(App.getAppState().currentService.categoryId);
					setCategoriesEnabled(false);
				}
				break;
			case 2://images uploaded
				final boolean editService = getArguments().getBoolean("edit");
				//Create new service based on entered data
				if(editService)
				{
					// The upload result holds only the URLs of images sent from the device.
					String[] serviceImages = (String[]) result;
					// Server images come first in the merged list, then the newly uploaded ones.
					if(serverImageUrls.size() > 0)//service has server images
					{
						//merge urls of images from server with urls of images from device
						serverImageUrls.addAll(Arrays.asList(serviceImages));
						// serverImageUrls was rebuilt on the last press of the add button.
						serviceImages = serverImageUrls.toArray(new String[serverImageUrls.size()]);
					}
					submitServiceUpdate(serviceImages);//update existing service
				}
				else//new service
				{
					submitNewService((String[]) result);
				}
				break;
			case 3://new service created
			case 4://service details updated
				UiHelper.dismissProgress(getMainActivity());
				navigate(Screen.SPECIALIST_PROFILE, TransitionMode.REPLACE, Screen.POP_ALL, Animation.FADE);
				break;
		}
	}

	@Override
	public void onActivityResult(final int reqCode, final int resultCode
			, final Intent data) {
		if(Activity.RESULT_OK == resultCode)//request was successful
		{
			switch(reqCode)
			{
				case 256://image picked
					if(data != null)
					{
						final Uri imgUri = data.getData();
						boolean editService = getArguments().getBoolean("edit");
						addExample(imgUri, false);
						if(editService)
						{
							addButton.setEnabled((priceInput.getText().length() > 0)
									&&  (durationMinutes > 0));

						}
					}
					break;
				// Codes 2, 3 and 4 match the target-fragment codes used when opening the selection
				// page.
				case 2://category selected
					selectedTag = data.getParcelableExtra("selectResult");
					categoryItem.setValue(selectedTag.name);
					//reset all next fields

					resetFields(false, true, true, true, true);
					brandItem.setAvailable(true);
					break;
				case 3://brand selected
					selectedBrand = data.getParcelableExtra("selectResult");
					brandItem.setValue(selectedBrand.name);
					//reset field, that depend on previous fields
					resetFields(false, false, true, true, true);
					procedureItem.setAvailable(true);
					break;
				case 4://procedure selected
					selectedProcedure = data.getParcelableExtra("selectResult");
					procedureItem.setValue(selectedProcedure.name);
					//reset field, that depend on previous fields
					resetFields(false, false, false, true, true);
					priceLayout.setEnabled(true);
					priceLayout.setAlpha(1.f);
					descriptionHeader.setSelected(true);
					descriptionText.setText(selectedProcedure.description);
					break;
				// The preview returns the index of the removed image, or nothing when nothing was
				// removed.
				case 257://image removed in preview
					if(data != null)
					{
						final int index = data.getIntExtra("index", -1);
						if(-1 != index)
						{
							removeExampleAt(index);
							boolean editService = getArguments().getBoolean("edit");
							if(editService)
							{
								addButton.setEnabled((priceInput.getText().length() > 0)
										&&  (durationMinutes > 0));
							}
						}
					}
					break;
			}
		}
	}

	@Override
	public void onClick(final View view) {
		int idx;
		switch(view.getId())
		{
			case R.id.btnAddExample://Add sample image button
				UiHelper.requestStoragePermission(this);
				break;
			case R.id.btnExampleImg:
				//show image
				idx = (int) view.getTag();
				navigate(Screen.PREVIEW, TransitionMode.ADD, null, Animation.SLIDE_LEFT
						, sampleImages.get(idx).imgUri, idx).setTargetFragment(this, 257);
				break;
			case R.id.btnServiceType://service type selected
				onCategorySelected(view);
				break;
			case R.id.btnAddServiceClose://close add service page
				UiHelper.hideKeyboard(getActivity());
				getMainActivity().onBackPressed();
				break;
			case R.id.btnAddService:
				//Add or save service
				UiHelper.hideKeyboard(getActivity());
				UiHelper.showProgressById(getActivity(), R.string.pleaseWait);
				final boolean editService = getArguments().getBoolean("edit");
				final int samplesNum = sampleImages.size();
				if(samplesNum > 0)//at least 1 image
				{
					final ArrayList<Uri> deviceImages = new ArrayList<>(samplesNum);
					serverImageUrls = new ArrayList<>(samplesNum);
					for(SampleImage sImg : sampleImages) {
						if(sImg.fromServer)//picture was previously set
						{
							serverImageUrls.add(sImg.imgUri.toString());
						}
						else
						{
							deviceImages.add(sImg.imgUri);
						}
					}
					// Device images must be uploaded first; request 2 then submits the service
					// with the merged URLs.
					if(deviceImages.size() > 0)//images were chosen/taken from device
					{
						//Need to upload images, then create service
						addPendingRequest(App.getApiClient().requestUploadImages(deviceImages), 2);
					}
					else//all images were previously set
					{
						if(editService)//update service
						{
							submitServiceUpdate(serverImageUrls.toArray(new String[serverImageUrls.size()]));
						}
						else//add new service
						{
							submitNewService(serverImageUrls.toArray(new String[serverImageUrls.size()]));
						}
					}
				}
				else
				{
					if(editService)//update service
					{
						// null here means the images are left unchanged.
						submitServiceUpdate(null);//no new images
					}
					else//add new service
					{
						submitNewService(null);//no images
					}
				}
				break;
			case R.id.itemAddServiceCategory://start category selection
				navigate(Screen.SELECTION, TransitionMode.ADD, null, Animation.SLIDE_LEFT, 2, new int[]{
						App.getAppState().categories[selectedCategoryIndex].id}).setTargetFragment(this, 2);
				break;
			case R.id.itemAddServiceBrand://start brand selection
				navigate(Screen.SELECTION, TransitionMode.ADD, null, Animation.SLIDE_LEFT, 3).setTargetFragment(this, 3);
				break;
			case R.id.itemAddServiceProcedure://start procedure selection
				navigate(Screen.SELECTION, TransitionMode.ADD, null, Animation.SLIDE_LEFT, 4, new int[]{
						App.getAppState().categories[selectedCategoryIndex].id, selectedTag.id, selectedBrand.id})
						.setTargetFragment(this, 4);
				break;
			case R.id.editAddServiceDuration:
				//Show time picker if get focus, or resume current dialog
				UiHelper.showTimePicker(getActivity(), R.string.procedureDuration
						, (0 == durationMinutes) ? 60 : durationMinutes, this);
				break;
			case R.id.btnAddServiceDelete:
				UiHelper.hideKeyboard(getActivity());

				//Delete service
				final Service currentService = App.getAppState().currentService;
				// The single-argument body is the delete request.
				final JsBodyUpdateService body = new JsBodyUpdateService(currentService.serviceId);

				addPendingRequest(App.getApiClient().requestUpdateService(body), 4);
				break;
		}
	}

	@Override
	public void onFocusChange(final View view, final boolean gotFocus) {
		if(gotFocus)
		{
			switch(view.getId())
			{
				case R.id.editAddServiceDuration:
					//Show time picker if get focus, or resume current dialog
					UiHelper.showTimePicker(getActivity(), R.string.procedureDuration
							, (0 == durationMinutes) ? 60 : durationMinutes, this);
					break;
			}
		}
	}

	@Override
	public void onTimeSet(final TimePicker timePicker, final int hourOfDay, final int minute) {
		// The time picker is used as a duration; e.g. 1 h 30 min gives 90 minutes.
		durationMinutes = hourOfDay*60 + minute;
		durationInput.setText(UiHelper.formatHoursMinutes(durationMinutes));

		boolean editService = getArguments().getBoolean("edit");
		if(durationMinutes > 0)//User has chosen non-zero duration, sample images can be added;
		{
			examplesLabel.setSelected(true);
			// With ten images there is no "add" cell left to enable.
			if(addExampleFrame != null)
				addExampleFrame.setEnabled(true);
			if(editService)//service form is used for editing
			{
				final boolean priceOK = priceInput.getText().length() > 0;
				addButton.setEnabled(priceOK);
			}
			else
			{
				addButton.setEnabled(true);
			}
		}
		else
		{
			if(editService)//disable add/save button
			{
				addButton.setEnabled(false);
			}
			else//reset service fields
			{
				// For a new service a zero duration clears the images and disables adding them,
				// keeping the other fields.
				resetFields(false, false, false, false, false);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions
			, final int[] grantResults) {
		UiHelper.handlePermissionResult(this, requestCode, permissions
				, grantResults);
	}
}
