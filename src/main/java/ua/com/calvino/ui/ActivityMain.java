/*
 * Hosts every screen of the app as a fragment inside one container, alongside a side drawer menu
 * and a location client. openScreen builds a fragment for a Screen and, in one transaction,
 * animates, pops or replaces the top and adds the new fragment. Meanwhile fragmentStack mirrors
 * which screens are shown, and each fragment is tagged with its screen name so getCurrentFragment
 * can find it. Back presses, drawer taps and navigateBackTo all go through this stack, and
 * onSaveInstanceState and onCreate carry it across recreation. The GoogleApiClient is connected
 * only between onStart and onStop, and that is when getLastLocation can use it.
 */
package ua.com.calvino.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.Stack;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.model.Artwork;
import ua.com.calvino.model.Visit;

public class ActivityMain extends Activity
    implements AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Feeds the drawer list; its item ids are the values onItemClick switches on.
     */
    private MenuAdapter menuAdapter;
    private DrawerLayout drawerLayout;
    private ImageView headerImage;
    /**
     * Screens currently shown, bottom to top; the top entry names the tag of the visible fragment.
     * Every add or remove in a transaction here is paired with a push or pop, so the two stay in
     * step.
     */
    private Stack<Screen> fragmentStack;
    /**
     * True until the first SERVICE_TYPE fragment after a fresh start is created; createFragment
     * clears it, and it is saved with the instance state.
     */
    private boolean firstService;
    /**
     * Built in onCreate with the location API; connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient apiClient;

    /**
     * Identifies each screen; the same constant names both the fragment tag and the entry in
     * fragmentStack. POP_ALL has no fragment, so passed as popTo it never matches a stacked entry
     * and every screen is removed.
     */
    public enum Screen implements Parcelable
    {
        SPLASH,
        START, START_FROM_SPEC,
        REGISTER, REGISTER_FROM_SPEC,
        REG_COMPLETE, REG_COMPLETE_FROM_SPEC,
        LOGIN, LOGIN_FROM_SPEC,
        SERVICE_TYPE, MAP, SPECIALIST_LOCATION,
        CLIENT_PROFILE, SPECIALIST_PROFILE, SPECIALIST_DETAILS,
        ORDER_CALENDAR, VISIT_LIST, VISIT, FEEDBACK, FILTER,
        FAVORITES, WORKS, ARTWORK_COLLECTION, FILTER_SELECTOR, SELECT_CATEGORY, WEB,
        EDIT_CLIENT, EDIT_SPECIALIST, ADD_SERVICE, SELECTION, ADD_ENTITY, PREVIEW, POP_ALL;

        public int describeContents()
        {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags)
        {
            // Only the ordinal is written, so the order of the constants is the parcel format;
            // createFromParcel maps it back through values().
            dest.writeInt(ordinal());
        }

        public static final Parcelable.Creator<Screen> CREATOR = new Parcelable.Creator<Screen>() {
            public Screen createFromParcel(Parcel in)
            {
                return values()[in.readInt()];
            }

            public Screen[] newArray(int size)
            {
                return new Screen[size];
            }
        };
    }

    /**
     * REPLACE removes the current top screen before adding the new one; ADD keeps it underneath.
     */
    public enum TransitionMode
    {
        ADD, REPLACE
    }

    /**
     * NONE, like a null animation, leaves the transaction without custom animations.
     */
    public enum Animation
    {
        NONE, FADE,
        SLIDE_LEFT, SLIDE_RIGHT
    }

    /**
     * Maps a screen to a new fragment, casting args by position, so the caller must pass the types
     * each case expects: REG_COMPLETE needs two Strings, and PREVIEW a Uri then an Integer. Only
     * POP_ALL has no case and yields null.
     */
    private Fragment createFragment(Screen screen, Object... args)
    {
        BaseFragment fragment = null;
        switch (screen)
        {
        case START:
        case START_FROM_SPEC:
            fragment = new StartFragment();
            break;
        case MAP:
            fragment = new SpecialistsMapFragment();
            break;
        case REGISTER:
        case REGISTER_FROM_SPEC:
            fragment = RegisterFragment.newInstance((Integer)args[0]);
            break;
        case REG_COMPLETE:
        case REG_COMPLETE_FROM_SPEC:
            fragment = RegisterCompleteFragment.newInstance((String)args[0], (String)args[1]);
            break;
        case LOGIN:
        case LOGIN_FROM_SPEC:
            fragment = new LoginFragment();
            break;
        case EDIT_CLIENT:
            fragment = new EditClientFragment();
            break;
        case EDIT_SPECIALIST:
            fragment = new EditSpecialistFragment();
            break;
        case SPLASH:
            fragment = new SplashFragment();
            break;
        case SERVICE_TYPE:
            // The flag is passed once and then cleared, so only the first service-type screen
            // since a fresh start sees true.
            fragment = ServiceTypeFragment.newInstance(firstService);
            firstService = false;
            break;
        case SPECIALIST_LOCATION:
            fragment = SpecialistLocationFragment.newInstance();
            break;
        case CLIENT_PROFILE:
            fragment = new ClientProfileFragment();
            break;
        case SPECIALIST_PROFILE:
            fragment = new SpecialistProfileFragment();
            break;
        case SPECIALIST_DETAILS:
            fragment = new SpecialistDetailsFragment();
            break;
        case ORDER_CALENDAR:
            fragment = new VisitCalendarFragment();
            break;
        case VISIT_LIST:
            fragment = VisitListFragment.newInstance();
            break;
        case VISIT:
            fragment = VisitFragment.newInstance((Visit)args[0]);
            break;
        case FEEDBACK:
            fragment = FeedbackFragment.newInstance((Visit)args[0]);
            break;
        case FILTER:
            fragment = new FilterFragment();
            break;
        case FAVORITES:
            fragment = new FavoritesFragment();
            break;
        case WORKS:
            fragment = new WorksFragment();
            break;
        case ARTWORK_COLLECTION:
            fragment = ArtworkFragment.newInstance((Artwork)args[0]);
            break;
        case FILTER_SELECTOR:
            fragment = SelectionFragment.newInstance((Integer)args[0]);
            break;
        case SELECT_CATEGORY:
            fragment = new SelectCategoryFragment();
            break;
        case WEB:
            fragment = WebFragment.newInstance((Integer)args[0], (String)args[1]);
            break;
        case ADD_SERVICE:
            fragment = AddServiceFragment.newInstance((Boolean)args[0]);
            break;
        case SELECTION:
            // The int array is optional; with a single argument the fragment gets null.
            fragment = SelectionFragment2.newInstance((Integer)args[0], args.length > 1 ? (int[])args[1] : null);
            break;
        case ADD_ENTITY:
            fragment = AddEntityFragment.newInstance((Integer)args[0]);
            break;
        case PREVIEW:
            fragment = PhotoPreviewFragment.newInstance((Uri)args[0], (Integer)args[1]);
            break;
        }
        return fragment;
    }

    /**
     * Sets the enter and exit animators on the transaction. FragmentTransaction applies them only
     * to operations added after this call, which is why callers apply the animation before any
     * remove or add.
     */
    private void applyAnimation(Animation animation, FragmentTransaction ft)
    {
        if (animation != null)
        {
            switch (animation)
            {
            case FADE:
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                break;
            case SLIDE_LEFT:
                ft.setCustomAnimations(R.animator.fragment_slide_left_in, R.animator.fragment_slide_left_out);
                break;
            case SLIDE_RIGHT:
                ft.setCustomAnimations(R.animator.fragment_slide_right_in, R.animator.fragment_slide_right_out);
                break;
            }
        }
    }

    /**
     * Removes screens from the top until screen is on top, pairing each removal with a pop.
     * Example: for a stack of SERVICE_TYPE, MAP, SPECIALIST_DETAILS with screen SERVICE_TYPE, it
     * removes SPECIALIST_DETAILS and then MAP. A screen absent from the stack, such as POP_ALL,
     * empties it; null leaves it unchanged.
     */
    private void popScreensUntil(Screen screen, FragmentTransaction ft)
    {
        if (screen != null && !fragmentStack.empty())
        {
            Screen lastScreen = fragmentStack.peek();
            while (lastScreen != screen && !fragmentStack.empty())
            {
                // The fragment is looked up by the tag of the current top, so it must be removed
                // before the pop changes that top.
                ft.remove(getCurrentFragment());
                fragmentStack.pop();
                if (!fragmentStack.empty())
                    lastScreen = fragmentStack.peek();
            }
        }
    }

    /**
     * Finds the visible fragment by the tag its screen was added under; returns null when the
     * stack is empty.
     */
    private BaseFragment getCurrentFragment()
    {
        return fragmentStack.empty() ? null : (BaseFragment)getFragmentManager().findFragmentByTag(fragmentStack.peek().toString());
    }

    /**
     * Returns the new fragment, or null with nothing changed when createFragment has none. Inside
     * the transaction the animation is set first, then screens are popped down to popTo, and under
     * REPLACE the remaining top is removed as well, so REPLACE with popTo X also drops X. Finally
     * the new screen is pushed and added with its name as tag.
     */
    public Fragment openScreen(Screen screen, TransitionMode mode, Screen popTo, Animation animation, Object... args)
    {
        Fragment fragment = createFragment(screen, args);
        if (fragment != null)
        {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            applyAnimation(animation, ft);
            popScreensUntil(popTo, ft);
            if (TransitionMode.REPLACE == mode && !fragmentStack.empty())
            {
                ft.remove(getCurrentFragment());
                fragmentStack.pop();
            }
            fragmentStack.push(screen);
            ft.add(R.id.fragmentContainer, fragment, screen.toString());
            ft.commit();
        }
        return fragment;
    }

    /**
     * Pops down to screen and lets the revealed fragment refresh through onReset. If nothing is
     * left, for instance when screen is not on the stack, the activity finishes.
     */
    public void navigateBackTo(Screen screen, Animation animation)
    {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        applyAnimation(animation, ft);
        popScreensUntil(screen, ft);
        ft.commit();
        // The stack was popped synchronously, so this finds the fragment now on top even though
        // the commit runs later.
        BaseFragment fragment = getCurrentFragment();
        if (fragment == null)
            finish();
        else
            fragment.onReset();
    }

    public Screen getCurrentScreen()
    {
        return fragmentStack.empty() ? null : fragmentStack.peek();
    }

    public void setHeaderImageResource(int resId)
    {
        headerImage.setImageResource(resId);
    }

    /**
     * The placeholder is shown first and stays if url is null or empty; otherwise Glide replaces
     * it with the LARGE-sized version of the image.
     */
    public void setHeaderImage(String url, int placeHolder)
    {
        headerImage.setImageResource(placeHolder);
        if (url != null && url.length() > 0)
            Glide.with(this)
            .load(UiHelper.resizeImageUrl(url, UiHelper.ImageSize.LARGE))
            .into(headerImage);
    }

    public void setMenuResource(int menuResId, int selectedId)
    {
        menuAdapter.setMenuResource(menuResId, selectedId);
    }

    public void setSelectedMenuItem(int id)
    {
        menuAdapter.setSelectedId(id);
    }

    /**
     * Keeps the drawer closed and stops the user from opening it by gesture until unlockDrawer is
     * called.
     */
    public void lockDrawer()
    {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer()
    {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void openDrawer()
    {
        drawerLayout.openDrawer(Gravity.START);
    }

    public void closeDrawer()
    {
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Returns null without the fine location permission; with it, returns the fused provider's
     * last known location, which can itself be null.
     */
    public Location getLastLocation()
    {
        Location result = null;
        int permissionCheck = ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            result = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        return result;
    }

    /**
     * The three connection callbacks only log at level 0; no other code here reacts to the
     * connection state.
     */
    @Override
    public void onConnected(Bundle bundle)
    {
        App.logger.log(0, ActivityMain.class.getSimpleName(), "GoogleApiClient is connected");
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        App.logger.log(0, ActivityMain.class.getSimpleName(), "GoogleApiClient connection is suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        App.logger.log(0, ActivityMain.class.getSimpleName(), "GoogleApiClient connection failed");
    }

    /**
     * An open drawer is closed first. With no current fragment the platform default runs, and a
     * fragment whose handlesBack returns true consumes the press. Otherwise the auth, registration
     * and edit screens are replaced by a fixed parent screen, and any other screen is popped.
     */
    @Override
    public void onBackPressed()
    {
        if (drawerLayout.isDrawerOpen(Gravity.START))
            closeDrawer();
        else
        {
            BaseFragment fragment = getCurrentFragment();
            if (fragment == null)
                super.onBackPressed();
            else if (!fragment.handlesBack())
            {
                Screen screen = fragmentStack.peek();
                switch (screen)
                {
                case START:
                case MAP:
                    openScreen(Screen.SERVICE_TYPE, TransitionMode.REPLACE, null, Animation.FADE);
                    break;
                case REGISTER:
                    openScreen(Screen.START, TransitionMode.REPLACE, null, Animation.SLIDE_RIGHT);
                    break;
                case REGISTER_FROM_SPEC:
                    openScreen(Screen.START_FROM_SPEC, TransitionMode.REPLACE, null, Animation.SLIDE_RIGHT);
                    break;
                case REG_COMPLETE:
                    // RegisterFragment needs the account role as its Integer argument, so the role
                    // is passed again when going back.
                    openScreen(Screen.REGISTER, TransitionMode.REPLACE, null, Animation.SLIDE_RIGHT,
                            App.getAppState().account.role);
                    break;
                case REG_COMPLETE_FROM_SPEC:
                    openScreen(Screen.REGISTER_FROM_SPEC, TransitionMode.REPLACE, null, Animation.SLIDE_RIGHT,
                            App.getAppState().account.role);
                    break;
                case LOGIN:
                    openScreen(Screen.START, TransitionMode.REPLACE, null, Animation.FADE);
                    break;
                case LOGIN_FROM_SPEC:
                    openScreen(Screen.START_FROM_SPEC, TransitionMode.REPLACE, null, Animation.FADE);
                    break;
                case EDIT_CLIENT:
                    openScreen(Screen.CLIENT_PROFILE, TransitionMode.REPLACE, null, Animation.SLIDE_RIGHT);
                    break;
                case EDIT_SPECIALIST:
                    openScreen(Screen.SPECIALIST_PROFILE, TransitionMode.REPLACE, null, Animation.SLIDE_RIGHT);
                    break;
                default:
                    // Removes the current screen with its own leaving animation.
                    if (fragmentStack.size() > 1)
                    {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        // Uses the leaving fragment's own transition rather than a fixed
                        // animation.
                        applyAnimation(fragment.getTransition(), ft);
                        ft.remove(fragment);
                        ft.commit();
                        fragmentStack.pop();
                        // Needs at least one screen left below; size greater than 1 guarantees
                        // that.
                        getCurrentFragment().onReset();
                    }
                    else
                    {
                        // With only one screen left, the stack is emptied and the platform default
                        // handles the press.
                        fragmentStack.clear();
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    /**
     * Answers request code 1 only, and only while MAP is on top; any other result is ignored. The
     * map is told the permission was granted only for exactly one result that is the fine location
     * permission and granted; everything else counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 1 && Screen.MAP == fragmentStack.peek())
        {
            SpecialistsMapFragment map = (SpecialistsMapFragment)getCurrentFragment();
            if (map != null)
            {
                if (1 == permissions.length && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    map.onLocationPermissionGranted();
                else
                    map.onLocationPermissionDenied();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
        ListView listMenu = (ListView)drawerLayout.findViewById(R.id.drawerListMenu);

        // The header is a square image as wide as the menu. It is added as a non-selectable list
        // header, so it scrolls with the items and never triggers onItemClick.
        headerImage = new ImageView(this);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerImage.setLayoutParams(new AbsListView.LayoutParams(MenuAdapter.menuWidth, MenuAdapter.menuWidth));
        listMenu.addHeaderView(headerImage, null, false);
        listMenu.setOnItemClickListener(this);

        // The header is added before setAdapter, an order that older ListView versions require.
        menuAdapter = new MenuAdapter();
        listMenu.setAdapter(menuAdapter);

        // Restores the screen names in saved order, bottom first, so the stack matches the one
        // saved; the fragments themselves are restored by the fragment manager under their tags.
        fragmentStack = new Stack<>();
        if (savedInstanceState != null)
        {
            Parcelable[] fragmentArray = savedInstanceState.getParcelableArray("fragmentStack");
            if (fragmentArray != null)
            {
                for (Parcelable screen : fragmentArray)
                    fragmentStack.push((Screen)screen);
                // firstService is restored only together with a saved stack.
                firstService = savedInstanceState.getBoolean("firstService");
            }
        }

        // A fresh start, or a saved state without a stack, begins at the splash screen with
        // firstService set.
        if (fragmentStack.isEmpty())
        {
            firstService = true;
            openScreen(Screen.SPLASH, TransitionMode.REPLACE, null, Animation.NONE);
        }

        // GoogleApiClient setup
        if (apiClient == null)
        {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            apiClient = builder.build();
        }
    }

    @Override
    protected void onDestroy()
    {
        App.getAppState().release();
        App.getAppState().release();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Stack.toArray gives bottom-to-top order, which onCreate pushes back in the same order.
        outState.putParcelableArray("fragmentStack", fragmentStack.toArray(new Screen[fragmentStack.size()]));
        outState.putBoolean("firstService", firstService);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
        // Connecting here and disconnecting in onStop limits the location client to the time the
        // activity is started.
        apiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        apiClient.disconnect();
        super.onStop();
    }

    /**
     * The adapter's item id is the menu item id, so the list header's position offset does not
     * matter. A tap on the already selected item only closes the drawer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        closeDrawer();
        int selectedId = (int)id;
        if (menuAdapter.getSelectedId() != selectedId)
        {
            menuAdapter.setSelectedId(selectedId);
            switch (selectedId)
            {
            case R.id.menuItemMyVisits:
                // POP_ALL empties the stack, so REPLACE has nothing left to remove and the chosen
                // screen becomes the only one.
                openScreen(Screen.VISIT_LIST, TransitionMode.REPLACE, Screen.POP_ALL, Animation.FADE);
                break;
            case R.id.menuItemProfile:
                // role 1 is a specialist
                if (1 == App.getAppState().account.role)
                    openScreen(Screen.SPECIALIST_PROFILE, TransitionMode.REPLACE, Screen.POP_ALL, Animation.FADE);
                else
                    openScreen(Screen.CLIENT_PROFILE, TransitionMode.REPLACE, Screen.POP_ALL, Animation.FADE);
                break;
            case R.id.menuItemLoginRegister:
                openScreen(Screen.START, TransitionMode.REPLACE, Screen.POP_ALL, Animation.FADE);
                break;
            case R.id.menuItemAddService:
                // Add Service is stacked on top of the current screen, with false as its Boolean
                // argument.
                openScreen(Screen.ADD_SERVICE, TransitionMode.ADD, null, Animation.FADE, false);
                break;
            case R.id.menuItemSpecialists:
                openScreen(Screen.SERVICE_TYPE, TransitionMode.REPLACE, Screen.POP_ALL, Animation.FADE);
                break;
            case R.id.menuItemFavorites:
                openScreen(Screen.FAVORITES, TransitionMode.REPLACE, Screen.POP_ALL, Animation.FADE);
                break;
            case R.id.menuItemWorks:
                openScreen(Screen.WORKS, TransitionMode.REPLACE, Screen.POP_ALL, Animation.FADE);
            }
        }
    }
}
