package com.norsaria.kulturegeek.navigationpane;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.customviews.drawer.SlidingPaneLayout;
import com.norsaria.kulturegeek.navigationpane.item.NavigationPaneItemView;
import com.norsaria.utils.ScreenUtils;

/**
 * Fenêtre gérant le menu de navigation qui regroupe les catégories d'informations ainsi que de l'application.
 */
public class NavigationPaneFragment extends Fragment implements View.OnClickListener {

	// TAGS Vues du Navigation Pane
	public static final String TAG_MAIN_MENU_CATEGORIES = "main_menu_categories";
	public static final String TAG_MAIN_MENU_FAVORITE = "main_menu_favorite";
	public static final String TAG_MAIN_MENU_COMPARISON_SMARTPHONES = "main_menu_comparison";
	public static final String TAG_MAIN_MENU_TWITTER = "main_menu_twitter";
	public static final String TAG_MAIN_MENU_KEYNOTE = "main_menu_keynote";
	public static final String TAG_MAIN_MENU_DONATION = "main_menu_donation";
	public static final String TAG_MAIN_MENU_GOOD_PLANS = "main_menu_good_plans";

	// TAGS Vues de captégories secondaires
	public static final String TAG_SECONDARY_MENU_NEWS_GENERAL = "secondary_menu_news_general";
	public static final String TAG_SECONDARY_MENU_NEWS_MOBILES = "secondary_menu_news_mobiles";
	public static final String TAG_SECONDARY_MENU_NEWS_OS = "secondary_menu_news_os";
	public static final String TAG_SECONDARY_MENU_NEWS_MOBILE_APPS = "secondary_menu_news_mobile_apps";
	public static final String TAG_SECONDARY_MENU_NEWS_GEEK = "secondary_menu_news_geek";
	public static final String TAG_SECONDARY_MENU_NEWS_INTERNET = "secondary_menu_news_internet";
	public static final String TAG_SECONDARY_MENU_NEWS_VIDEO_GAMES = "secondary_menu_news_video_games";
	public static final String TAG_SECONDARY_MENU_NEWS_SOFT = "secondary_menu_news_soft";
	public static final String TAG_SECONDARY_MENU_NEWS_HARDWARE = "secondary_menu_news_hardware";
	public static final String TAG_SECONDARY_MENU_NEWS_PROMOS = "secondary_menu_news_promos";
	public static final String TAG_SECONDARY_MENU_NEWS_SCIENCE = "secondary_menu_news_science";
	public static final String TAG_SECONDARY_MENU_NEWS_TESTS = "secondary_menu_news_tests";
	public static final String TAG_SECONDARY_MENU_NEWS_TUTORIALS = "secondary_menu_news_tutorials";
	public static final String TAG_SECONDARY_MENU_NEWS_VIDEOS = "secondary_menu_news_video";
	public static final String TAG_SECONDARY_MENU_NEWS_KULTURE_GEEK = "secondary_menu_news_kulture_geek";
	public static final String TAG_SECONDARY_MENU_NEWS_HS = "secondary_menu_news_hs";
	public static final String TAG_SECONDARY_MENU_NEWS_IADDICT = "secondary_menu_news_iaddict";
	
	// Position des items du Navigation Pane
	private static final int POSITION_MAIN_MENU_CATEGORIES = 0;
	/**
	 * These indexes follow the addView order in fillMainMenu().
	 */
	private static final int POSITION_MAIN_MENU_FAVORITE = 1;
	private static final int POSITION_MAIN_MENU_COMPARISON_SMARTPHONES = 2;
	private static final int POSITION_MAIN_MENU_TWITTER = 3;
	private static final int POSITION_MAIN_MENU_KEYNOTE = 4;
	private static final int POSITION_MAIN_MENU_DONATION = 5;
	
	// Position des vues de catégories secondaires
	public static final int POSITION_SECONDARY_MENU_NEWS_GENERAL = 0;
	/**
	 * These indexes follow the addView order in fillSecondaryMenu().
	 */
	public static final int POSITION_SECONDARY_MENU_NEWS_MOBILES = 1;
	public static final int POSITION_SECONDARY_MENU_NEWS_OS = 2;
	public static final int POSITION_SECONDARY_MENU_NEWS_MOBILE_APPS = 3;
	public static final int POSITION_SECONDARY_MENU_NEWS_GEEK = 4;
	public static final int POSITION_SECONDARY_MENU_NEWS_INTERNET = 5;
	public static final int POSITION_SECONDARY_MENU_NEWS_VIDEO_GAMES = 6;
	public static final int POSITION_SECONDARY_MENU_NEWS_SOFT = 7;
	public static final int POSITION_SECONDARY_MENU_NEWS_HARDWARE = 8;
	public static final int POSITION_SECONDARY_MENU_NEWS_PROMOS = 9;
	public static final int POSITION_SECONDARY_MENU_NEWS_SCIENCE = 10;
	public static final int POSITION_SECONDARY_MENU_NEWS_TESTS = 11;
	public static final int POSITION_SECONDARY_MENU_NEWS_TUTORIALS = 12;
	public static final int POSITION_SECONDARY_MENU_NEWS_VIDEOS = 13;
	public static final int POSITION_SECONDARY_MENU_NEWS_KULTURE_GEEK = 14;
	public static final int POSITION_SECONDARY_MENU_NEWS_HS = 15;
	public static final int POSITION_SECONDARY_MENU_NEWS_IADDICT = 16;

	// TAG
	public static final String TAG = "NavigationPaneFragment";

	/**
	 * Root of the inflated layout. The indicator methods invalidate it after starting an
	 * animation.
	 */
	private View view;
	
	private ItemClickListener itemClickListener;

	// Poignée du menu
	private ImageButton drawerMenuHander;
	
	// Drawer menu layout
	private SlidingPaneLayout mDrawerPaneLayout;

	// Drawer menu items layout
	private LinearLayout mainMenuContentItemsLayout, secondaryMenuItemsLayout;
	private HorizontalScrollView mainMenuScrollContent, secondaryMenuScrollContent;
	private ImageView mainMenuItemSelectedIndicator, secondaryMenuItemSelectedIndicator;

	// Drawer menu items
	private NavigationPaneItemView categoriesItemView;
	private NavigationPaneItemView favoriteItemView;
	private NavigationPaneItemView comparisonSmartphonesItemView;
	private NavigationPaneItemView twitterItemView;
	private NavigationPaneItemView keynoteItemView;
	private NavigationPaneItemView donationItemView;
	private NavigationPaneItemView goodPlansItemView;
	private NavigationPaneItemView newsGeneralItemView;
	private NavigationPaneItemView newsMobilesItemView;
	private NavigationPaneItemView newsOSItemView;
	private NavigationPaneItemView newsMobileAppsItemView;
	private NavigationPaneItemView newsGeekItemView;
	private NavigationPaneItemView newsVideoGameItemView;
	private NavigationPaneItemView newsInternetItemView;
	private NavigationPaneItemView newsSoftItemView;
	private NavigationPaneItemView newsHardwareItemView;
	private NavigationPaneItemView newsSpecialOffersItemView;
	private NavigationPaneItemView newsScienceItemView;
	private NavigationPaneItemView newsTestsItemView;
	private NavigationPaneItemView newsTutorialsItemView;
	private NavigationPaneItemView newsVideosItemView;
	private NavigationPaneItemView newsKultureGeekItemView;
	private NavigationPaneItemView newsHSItemView;
	private NavigationPaneItemView newsIAddictItemView;

	// Contexte
	private Activity activity;
	
	/**
	 * Shared by every instance of this fragment because it is static. After initMenu() it is never
	 * null. onClick(), selectItem() and both panel callbacks call unSelected() on it first, so
	 * none of them may run before initMenu() has assigned it.
	 */
	private static NavigationPaneItemView itemSelected = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Récupération du XML de la vue
		view = inflater.inflate(R.layout.navigation_pane_fragment, container, false);
		
		// Récupération des vues du layout
		mDrawerPaneLayout = (SlidingPaneLayout) view.findViewById(R.id.drawer_menu);
		drawerMenuHander = (ImageButton) view.findViewById(R.id.drawer_menu_hander);
		mainMenuScrollContent = (HorizontalScrollView) view.findViewById(R.id.main_menu_scroll_view);
		secondaryMenuScrollContent = (HorizontalScrollView) view.findViewById(R.id.secondary_menu_scroll_view);
		mainMenuItemSelectedIndicator = (ImageView) view.findViewById(R.id.main_menu_content_indicator);
		secondaryMenuItemSelectedIndicator = (ImageView) view.findViewById(R.id.secondary_menu_content_indicator);
		mainMenuContentItemsLayout = (LinearLayout) view.findViewById(R.id.main_menu_content_items);
		secondaryMenuItemsLayout = (LinearLayout) view.findViewById(R.id.secondary_menu_content_items);
		
		// The pane is opened before the slide listener is registered, so the listener below does
		// not receive this call. The callbacks dereference itemSelected and categoriesItemView,
		// which init() assigns after the listener is set.
		mDrawerPaneLayout.openPane();
		setDrawerHanderDefaultState();

		// Gestion du glissement, de l'ouverture et de la fermeture du SlidingPaneLayout
	    mDrawerPaneLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {

	      @Override
	      public void onPanelSlide(View panel, float slideOffset) {
	    	  // Called for every offset while dragging. The default handle look comes back only in
	    	  // onPanelOpened() or onPanelClosed().
	    	  setDrawerHanderSelectedState();
	      }

	      @Override
	      public void onPanelOpened(View panel) {
	    	  setDrawerHanderDefaultState();
	    	  // Opening the pane always resets to general news. The secondary indicator returns to
	    	  // index 0 without animation, both strips scroll to the left, and categories becomes
	    	  // the selection.
	    	  setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_GENERAL, false);
	    	  if(itemClickListener != null)
	    	  {
	    		  itemClickListener.onItemClick(TAG_SECONDARY_MENU_NEWS_GENERAL);		  
	    	  }
	    	  mainMenuScrollContent.fullScroll(View.FOCUS_LEFT);
	    	  secondaryMenuScrollContent.fullScroll(View.FOCUS_LEFT);
	    	  itemSelected.unSelected();
	    	  itemSelected = categoriesItemView;
	    	  itemSelected.selected();
	      }

	      @Override
	      public void onPanelClosed(View panel) {
	    	  setDrawerHanderDefaultState();
	    	  // Closing the pane also puts the secondary indicator back on index 0, without
	    	  // animation, before the listener is notified.
	    	  setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_GENERAL, false);
	    	  if(itemClickListener != null)
	    	  {
	    		  // The tag is read before itemSelected is reassigned below. The listener
	    		  // therefore receives the item that was selected when the pane closed, and only
	    		  // then does the selection move to general news.
	    		  itemClickListener.onItemClick((String) itemSelected.getTag());    		  
	    	  }
	    	  mainMenuScrollContent.fullScroll(View.FOCUS_LEFT);
	    	  secondaryMenuScrollContent.fullScroll(View.FOCUS_LEFT);
	    	  itemSelected.unSelected();
	    	  itemSelected = newsGeneralItemView;
	    	  itemSelected.selected();
	      }
	    });
	    
	    // Relies on activity being set by onAttach(), which the framework calls before
	    // onCreateView(). The fill and indicator methods read the screen width and resources
	    // through it.
	    init();
		
		return view;
	}

	/**
	 * Initialise la vue du menu de navigation en remplissant le menu principal et le menu secondaire, puis en plaçant les indicateurs d'item sélectionné.
	 */
	private void init()
	{
		initMenu();
	}
	
	private void fillMenu()
	{
		fillMainMenu();
		fillSecondaryMenu();
	}
	
	/**
	 * The fill methods add views without removing existing ones. Calling this twice on the same
	 * layouts would append a second set of items.
	 */
	private void initMenu()
	{
		fillMenu();
		// The indicators are sized after the items are added. Both use screen width / 4 like the
		// items, so an indicator spans exactly one item.
		initMainMenuItemIndicator();
		initSecondaryMenuItemIndicator();
		
		// Overwrites any selection left in the static field by an earlier instance. Categories is
		// the initial selection.
		itemSelected = categoriesItemView;
		itemSelected.selected();
	}
	
	private void fillMainMenu()
	{
		
		// Initialise les tailles des vues
		int screenSize = ScreenUtils.getScreenWidth(activity);
		
		// Définition la hauteur des layauts de catégories
		int heightNavigationPane = (int) activity.getResources().getDimension(R.dimen.drawer_menu_height); 
		
		// Définit la largeur des layauts de catégories
		int itemWidth = screenSize / 4;
		int itemHeight = heightNavigationPane;
		
		// Bitmaps
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		// Ajout de la vue Categories
		categoriesItemView = new NavigationPaneItemView(activity, "P", activity.getString(R.string.categories), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		// The tag is what the listener receives and what selectItem() compares against, so it must
		// be one of the TAG_* constants.
		categoriesItemView.setTag(TAG_MAIN_MENU_CATEGORIES);
		
		// Ajout de la vue Favoris
		favoriteItemView = new NavigationPaneItemView(activity, "V", activity.getString(R.string.favorite), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		favoriteItemView.setTag(TAG_MAIN_MENU_FAVORITE);
		
		// Ajout de la vue Comparatif smartphones
		comparisonSmartphonesItemView = new NavigationPaneItemView(activity, "K", activity.getString(R.string.comparison_smartphones), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		comparisonSmartphonesItemView.setTag(TAG_MAIN_MENU_COMPARISON_SMARTPHONES);
		
		// Ajout de la vue Twitter
		twitterItemView = new NavigationPaneItemView(activity, "B", activity.getString(R.string.twitter), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		twitterItemView.setTag(TAG_MAIN_MENU_TWITTER);
		
		// Ajout de la vue Keynote
		keynoteItemView = new NavigationPaneItemView(activity, "N", activity.getString(R.string.keynote), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		keynoteItemView.setTag(TAG_MAIN_MENU_KEYNOTE);
		
		// Ajout de la vue Faire un don
		donationItemView = new NavigationPaneItemView(activity, "W", activity.getString(R.string.donation), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		donationItemView.setTag(TAG_MAIN_MENU_DONATION);
		
		// Ajout de la vue Bons plans
		goodPlansItemView = new NavigationPaneItemView(activity, "X", activity.getString(R.string.good_plans), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		goodPlansItemView.setTag(TAG_MAIN_MENU_GOOD_PLANS);
		
		// Ajoute les layauts des catégories dans le LinearLayout
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		// This order gives the main items indexes 0 to 5, matching the POSITION_MAIN_MENU_*
		// constants used in onClick(); the special offers item follows at 6. All seven
		// views share one LayoutParams instance, so changing a field on it later affects every item.
		// On a 1080 px wide screen each item is 1080 / 4 = 270 px wide, and the seven items take
		// 1890 px, so the strip scrolls
		// horizontally.
		mainMenuContentItemsLayout.addView(categoriesItemView, params);
		mainMenuContentItemsLayout.addView(favoriteItemView, params);
		mainMenuContentItemsLayout.addView(comparisonSmartphonesItemView, params);
		mainMenuContentItemsLayout.addView(twitterItemView, params);
		mainMenuContentItemsLayout.addView(keynoteItemView, params);
		mainMenuContentItemsLayout.addView(donationItemView, params);
		mainMenuContentItemsLayout.addView(goodPlansItemView, params);
		
    	// Gère les clicks sur les items de navigation
		categoriesItemView.setOnClickListener(this);
		favoriteItemView.setOnClickListener(this);
		comparisonSmartphonesItemView.setOnClickListener(this);
		twitterItemView.setOnClickListener(this);
		keynoteItemView.setOnClickListener(this);
		donationItemView.setOnClickListener(this);
		goodPlansItemView.setOnClickListener(this);
	}
	
	private void fillSecondaryMenu()
	{
		
		// Initialise les tailles des vues
		int screenSize = ScreenUtils.getScreenWidth(activity);
		
		// Définition la hauteur des layauts de catégories
		int heightNavigationPane = (int) activity.getResources().getDimension(R.dimen.drawer_menu_height); 
		
		// Définit la largeur des layauts de catégories
		int itemWidth = screenSize / 4;
		int itemHeight = heightNavigationPane;
		
		// Bitmaps
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		// Ajout de la vue Actualités générales
		newsGeneralItemView = new NavigationPaneItemView(activity, "P", activity.getString(R.string.news_general), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsGeneralItemView.setTag(TAG_SECONDARY_MENU_NEWS_GENERAL);
		
		// Ajout de la vue Mobiles & tablettes
		newsMobilesItemView = new NavigationPaneItemView(activity, "K", activity.getString(R.string.news_mobiles), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsMobilesItemView.setTag(TAG_SECONDARY_MENU_NEWS_MOBILES);
		
		// Ajout de la vue Systems d'exploitations
		newsOSItemView = new NavigationPaneItemView(activity, "}", activity.getString(R.string.news_os), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsOSItemView.setTag(TAG_SECONDARY_MENU_NEWS_OS);
		
		// Ajout de la vue Appli Mobiles
		newsMobileAppsItemView = new NavigationPaneItemView(activity, "M", activity.getString(R.string.news_mobile_apps), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsMobileAppsItemView.setTag(TAG_SECONDARY_MENU_NEWS_MOBILE_APPS);
		
		// Ajout de la vue Geek Zone
		newsGeekItemView = new NavigationPaneItemView(activity, "é", activity.getString(R.string.news_geek), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsGeekItemView.setTag(TAG_SECONDARY_MENU_NEWS_GEEK);
		
		// Ajout de la vue Internet
		newsInternetItemView = new NavigationPaneItemView(activity, "9", activity.getString(R.string.news_internet), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsInternetItemView.setTag(TAG_SECONDARY_MENU_NEWS_INTERNET);
		
		// Ajout de la vue Vidéo Ludiques
		newsVideoGameItemView = new NavigationPaneItemView(activity, "è", activity.getString(R.string.news_video_game), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsVideoGameItemView.setTag(TAG_SECONDARY_MENU_NEWS_VIDEO_GAMES);
		
		// Ajout de la vue Logiciels
		newsSoftItemView = new NavigationPaneItemView(activity, "ù", activity.getString(R.string.news_soft), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsSoftItemView.setTag(TAG_SECONDARY_MENU_NEWS_SOFT);
		
		// Ajout de la vue Hardware
		newsHardwareItemView = new NavigationPaneItemView(activity, "]", activity.getString(R.string.news_hardware), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsHardwareItemView.setTag(TAG_SECONDARY_MENU_NEWS_HARDWARE);
		
		// Ajout de la vue Promos
		newsSpecialOffersItemView = new NavigationPaneItemView(activity, "X", activity.getString(R.string.news_special_offers), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsSpecialOffersItemView.setTag(TAG_SECONDARY_MENU_NEWS_PROMOS);
		
		// Ajout de la vue Science
		newsScienceItemView = new NavigationPaneItemView(activity, "7", activity.getString(R.string.news_science), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsScienceItemView.setTag(TAG_SECONDARY_MENU_NEWS_SCIENCE);
		
		// Ajout de la vue Tests
		newsTestsItemView = new NavigationPaneItemView(activity, "A", activity.getString(R.string.news_tests), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsTestsItemView.setTag(TAG_SECONDARY_MENU_NEWS_TESTS);
		
		// Ajout de la vue Tutoriels
		newsTutorialsItemView = new NavigationPaneItemView(activity, "C", activity.getString(R.string.news_tutorials), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsTutorialsItemView.setTag(TAG_SECONDARY_MENU_NEWS_TUTORIALS);
		
		// Ajout de la vue Vidéos
		newsVideosItemView = new NavigationPaneItemView(activity, "8", activity.getString(R.string.news_videos), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsVideosItemView.setTag(TAG_SECONDARY_MENU_NEWS_VIDEOS);
		
		// Ajout de la vue Kulture Geek
		newsKultureGeekItemView = new NavigationPaneItemView(activity, "P", activity.getString(R.string.news_info_kulture_geek), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsKultureGeekItemView.setTag(TAG_SECONDARY_MENU_NEWS_KULTURE_GEEK);
		
		// Ajout de la vue HS
		newsHSItemView = new NavigationPaneItemView(activity, "U", activity.getString(R.string.news_hs), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text),
				getResources().getColor(R.color.drawer_menu_text_hover));
		newsHSItemView.setTag(TAG_SECONDARY_MENU_NEWS_HS);
		
		// Ajout de la vue iAddict
		newsIAddictItemView = new NavigationPaneItemView(activity, "Q", activity.getString(R.string.news_iaddict), 
				getResources().getColor(R.color.drawer_menu_label),
				getResources().getColor(R.color.drawer_menu_text_iaddict),
				getResources().getColor(R.color.drawer_menu_text_hover));
		// iAddict is the only item created with a different text color.
		newsIAddictItemView.setTag(TAG_SECONDARY_MENU_NEWS_IADDICT);
		
		// Ajoute les layauts des catégories dans le LinearLayout
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		// The order of these addView calls fixes each item's index in the strip: general news is 0
		// and iAddict is 16. The POSITION_SECONDARY_MENU_* constants used in onClick() rely on
		// this order, so moving a line here means updating them.
		secondaryMenuItemsLayout.addView(newsGeneralItemView, params);
		secondaryMenuItemsLayout.addView(newsMobilesItemView, params);
		secondaryMenuItemsLayout.addView(newsOSItemView, params);
		secondaryMenuItemsLayout.addView(newsMobileAppsItemView, params);
		secondaryMenuItemsLayout.addView(newsGeekItemView, params);
		secondaryMenuItemsLayout.addView(newsInternetItemView, params);
		secondaryMenuItemsLayout.addView(newsVideoGameItemView, params);
		secondaryMenuItemsLayout.addView(newsSoftItemView, params);
		secondaryMenuItemsLayout.addView(newsHardwareItemView, params);
		secondaryMenuItemsLayout.addView(newsSpecialOffersItemView, params);
		secondaryMenuItemsLayout.addView(newsScienceItemView, params);
		secondaryMenuItemsLayout.addView(newsTestsItemView, params);
		secondaryMenuItemsLayout.addView(newsTutorialsItemView, params);
		secondaryMenuItemsLayout.addView(newsVideosItemView, params);
		secondaryMenuItemsLayout.addView(newsKultureGeekItemView, params);
		secondaryMenuItemsLayout.addView(newsHSItemView, params);
		secondaryMenuItemsLayout.addView(newsIAddictItemView, params);
		
    	// Gère les clicks sur les items de navigation
		newsGeekItemView.setOnClickListener(this);
		// Registration order does not matter here, and it differs from the layout order above.
		newsGeneralItemView.setOnClickListener(this);
		newsHardwareItemView.setOnClickListener(this);
		newsHSItemView.setOnClickListener(this);
		newsIAddictItemView.setOnClickListener(this);
		newsKultureGeekItemView.setOnClickListener(this);
		newsMobileAppsItemView.setOnClickListener(this);
		newsMobilesItemView.setOnClickListener(this);
		newsOSItemView.setOnClickListener(this);
		newsScienceItemView.setOnClickListener(this);
		newsSoftItemView.setOnClickListener(this);
		newsSpecialOffersItemView.setOnClickListener(this);
		newsTestsItemView.setOnClickListener(this);
		newsTutorialsItemView.setOnClickListener(this);
		newsVideoGameItemView.setOnClickListener(this);
		newsVideosItemView.setOnClickListener(this);
		newsInternetItemView.setOnClickListener(this);
	}

	/** Définit la largeur de l'indicateur d'item selectionner.*/
	private void initMainMenuItemIndicator()
	{
		// Récupère les propriétés de l'écran
		int screenSize = ScreenUtils.getScreenWidth(activity);
		
		// Définit la largeur des layouts de l'indicateur d'item selectionner
		int indicatorWidth = screenSize / 4;
		// Indicator width equals item width (screen width / 4), so one indicator covers one item.
		// The height comes from its own dimension resource.
		int indicatorHeight = (int) activity.getResources().getDimension(R.dimen.drawer_menu_indicator_height);
		
		// Applique la largeur en fonction du composant du layout
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(indicatorWidth, indicatorHeight);
		mainMenuItemSelectedIndicator.setLayoutParams(params);
	}

	/** Définit la largeur de l'indicateur d'item selectionner.*/
	private void initSecondaryMenuItemIndicator()
	{
		// Récupère les propriétés de l'écran
		int screenSize = ScreenUtils.getScreenWidth(activity);
		
		// Définit la largeur des layouts de l'indicateur d'item selectionner
		int indicatorWidth = screenSize / 4;
		int indicatorHeight = (int) activity.getResources().getDimension(R.dimen.drawer_menu_indicator_height);
		
		// Applique la largeur en fonction du composant du layout
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(indicatorWidth, indicatorHeight);
		secondaryMenuItemSelectedIndicator.setLayoutParams(params);
	}
	
	/** Définit la position de l'indicateur sur l'item selectionner.
	 * @param position Position
	 * @param animated Anime le déplacement de l'indicateur
	 */
	private void setMainMenuItemSelectionIndicatorPosition(int position, boolean animated)
	{
		// Récupère les paramètres de la vue d'indicateur d'items selectionner
		final int newLeftMargin = categoriesItemView.getWidth() * position;
		// The target margin above assumes every main item is as wide as categoriesItemView:
		// position 3 with 270 px items gives 810 px. getWidth() is 0 until the first layout pass,
		// so before that every position maps to a margin of 0. The start margin is read once, when
		// the animation is built.
		RelativeLayout.LayoutParams oldParams = (RelativeLayout.LayoutParams) mainMenuItemSelectedIndicator.getLayoutParams();
		final int oldLeftMargin = oldParams.leftMargin;
		
		// Initialise l'animation et l'ajoute à la vue du slide face
		Animation animation = new Animation() {
			// Each frame moves the margin linearly from the start value to the target. Going from
			// 0 to 810, interpolatedTime 0.5 gives 405. The int cast truncates toward zero.
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Récupère les paramètre à appliquer sur la vue
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainMenuItemSelectedIndicator.getLayoutParams();
				
				// Défini la nouvelle position
				params.leftMargin = oldLeftMargin + (int) ((newLeftMargin - oldLeftMargin) * interpolatedTime);
				
				// Applique les modifications aux vues
				mainMenuItemSelectedIndicator.setLayoutParams(params);
			}
		};
    	
		// Applique l'animation
    	animation.setDuration(animated ? 500 : 0);
    	// With animated false the duration is 0, so the indicator jumps straight to the target
    	// margin.
    	animation.setFillAfter(true);
    	
    	// Démarre l'animation
    	mainMenuItemSelectedIndicator.startAnimation(animation);
    	// Requests a redraw of the whole pane once the animation has started.
    	view.invalidate();
	}
	
	/** Définit la position de l'indicateur sur l'item selectionner.
	 * @param position Position
	 * @param animated Anime le déplacement de l'indicateur
	 */
	private void setSecondaryMenuItemSelectionIndicatorPosition(int position, boolean animated)
	{
		// Récupère les paramètres de la vue d'indicateur d'items selectionner
		final int newLeftMargin = newsGeekItemView.getWidth() * position;
		// Same computation as the main strip, using newsGeekItemView as the width reference. It
		// holds only while all secondary items share one width. Position 16 with 270 px items
		// gives 4320 px.
		RelativeLayout.LayoutParams oldParams = (RelativeLayout.LayoutParams) secondaryMenuItemSelectedIndicator.getLayoutParams();
		final int oldLeftMargin = oldParams.leftMargin;
		
		// Initialise l'animation et l'ajoute à la vue du slide face
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Récupère les paramètre à appliquer sur la vue
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) secondaryMenuItemSelectedIndicator.getLayoutParams();
				
				// Défini la nouvelle position
				params.leftMargin = oldLeftMargin + (int) ((newLeftMargin - oldLeftMargin) * interpolatedTime);
				
				// Applique les modifications aux vues
				secondaryMenuItemSelectedIndicator.setLayoutParams(params);
			}
		};
    	
		// Applique l'animation
    	animation.setDuration(animated ? 500 : 0);
    	animation.setFillAfter(true);
    	
    	// Démarre l'animation
    	secondaryMenuItemSelectedIndicator.startAnimation(animation);
    	view.invalidate();
	}

	/**
	 * Change l'état du pannel en défaut.
	 */
	private void setDrawerHanderDefaultState()
	{
		drawerMenuHander.setBackgroundColor(activity.getResources().getColor(R.color.drawer_menu_hander_bg));
		drawerMenuHander.setImageResource(R.drawable.ticker_pushed);
	}
	
	/**
	 * Change l'état du pannel en sélectionnée.
	 */
	private void setDrawerHanderSelectedState()
	{
		drawerMenuHander.setBackgroundColor(activity.getResources().getColor(R.color.drawer_menu_hander_bg_hover));
		drawerMenuHander.setImageResource(R.drawable.ticker_pushed_hover);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Kept for the resource and screen-size lookups in the fill and indicator methods. It is
		// set before onCreateView() runs.
		this.activity = activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		
		// Informe de l'événement l'Activité
		if(itemClickListener != null)
		{
			// Every view registered with this listener gets a String tag in the fill methods. A
			// view without a tag would throw here, because equals() is called on the cast result.
			// A tap on categories is reported as the general news tag, the same mapping as in
			// selectItem().
			if(((String)view.getTag()).equals(TAG_MAIN_MENU_CATEGORIES))
			{
				itemClickListener.onItemClick(TAG_SECONDARY_MENU_NEWS_GENERAL);		
			}
			else
			{
				itemClickListener.onItemClick((String)view.getTag());
			}
		}

		// déselectionne l'item seléctionné
		itemSelected.unSelected();
		
		// Catégories
		if(view == categoriesItemView)
		{
			// itemSelected still holds the previous item at this point, so a second tap on
			// categories while it is already selected closes the pane.
			if(itemSelected == categoriesItemView)
			{
				mDrawerPaneLayout.closePane();
			}
			setMainMenuItemSelectionIndicatorPosition(POSITION_MAIN_MENU_CATEGORIES, true);
			// A tap on categories also highlights the general news item in the secondary strip.
			// itemSelected itself becomes categoriesItemView at the end of this method.
			newsGeneralItemView.selected();
		}
		// Favoris
		else if(view == favoriteItemView)
			setMainMenuItemSelectionIndicatorPosition(POSITION_MAIN_MENU_FAVORITE, true);
		// Comparatif Smartphones
		else if(view == comparisonSmartphonesItemView)
			setMainMenuItemSelectionIndicatorPosition(POSITION_MAIN_MENU_COMPARISON_SMARTPHONES, true);
		// Twitter
		else if(view == twitterItemView)
			setMainMenuItemSelectionIndicatorPosition(POSITION_MAIN_MENU_TWITTER, true);
		// Actualités générales
		else if(view == newsGeneralItemView) {
			// General news opens the pane instead of moving an indicator. The selection then goes
			// to categoriesItemView rather than to this view.
			mDrawerPaneLayout.openPane();
		}
		// Keynote
		else if(view == keynoteItemView)
			setMainMenuItemSelectionIndicatorPosition(POSITION_MAIN_MENU_KEYNOTE, true);
		// Faire un don
		else if(view == donationItemView)
			setMainMenuItemSelectionIndicatorPosition(POSITION_MAIN_MENU_DONATION, true);
		// Bons plans
		else if(view == goodPlansItemView)
			setMainMenuItemSelectionIndicatorPosition(6, true);
		// Geek Zone
		else if(view == newsGeekItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_GEEK, true);
		// Hardware
		else if(view == newsHardwareItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_HARDWARE, true);
		// HS
		else if(view == newsHSItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_HS, true);
		// iAddict
		else if(view == newsIAddictItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_IADDICT, true);
		// Kulture Geek
		else if(view == newsKultureGeekItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_KULTURE_GEEK, true);
		// Appli Mobiles
		else if(view == newsMobileAppsItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_MOBILE_APPS, true);
		// Mobiles & tablettes
		else if(view == newsMobilesItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_MOBILES, true);
		// Système d'exploitation
		else if(view == newsOSItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_OS, true);
		// Science
		else if(view == newsScienceItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_SCIENCE, true);
		// Logiciels
		else if(view == newsSoftItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_SOFT, true);
		// Promos
		else if(view == newsSpecialOffersItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_PROMOS, true);
		// Tests
		else if(view == newsTestsItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_TESTS, true);
		// Tutoriels
		else if(view == newsTutorialsItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_TUTORIALS, true);
		// Jeux vidéo
		else if(view == newsVideoGameItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_VIDEO_GAMES, true);
		// Vidéo
		else if(view == newsVideosItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_VIDEOS, true);
		// Position internet
		else if(view == newsInternetItemView)
			setSecondaryMenuItemSelectionIndicatorPosition(POSITION_SECONDARY_MENU_NEWS_INTERNET, true);
		
		// Sélection le nouvel item
		if(view == newsGeneralItemView)
			itemSelected = categoriesItemView;
		else
			itemSelected = (NavigationPaneItemView) view;
		// Only views registered in the fill methods reach the cast above, and all of them are
		// NavigationPaneItemView instances.
		itemSelected.selected();
	}

	/** Défini les actions à éxécuter en fonction de du TAG de l'item selectionner
	 * @param itemTag
	 */
	public void selectItem(String itemTag)
	{
		// itemTag must not be null, since equals() is called on it. Only the categories, donation,
		// favorite, keynote, twitter and general news tags change the selection. For any other tag
		// the current item is only unselected, itemSelected keeps pointing to it, and the listener
		// still receives the tag.
		itemSelected.unSelected();
		if(itemTag.equals(TAG_MAIN_MENU_CATEGORIES))
		{
			// The pane closes only when categories was already the selection. Either way, the
			// selection moves to general news.
			if(itemSelected == categoriesItemView)
			{
				mDrawerPaneLayout.closePane();
			}
			setMainMenuItemSelectionIndicatorPosition(POSITION_MAIN_MENU_CATEGORIES, true);
			mainMenuScrollContent.fullScroll(View.FOCUS_LEFT);
			secondaryMenuScrollContent.fullScroll(View.FOCUS_LEFT);
			itemSelected = newsGeneralItemView;
			newsGeneralItemView.selected();
		}
		else if(itemTag.equals(TAG_MAIN_MENU_DONATION))
		{
			setMainMenuItemSelectionIndicatorPosition(POSITION_MAIN_MENU_DONATION, true);
			itemSelected = donationItemView;
			itemSelected.selected();
		}
		else if(itemTag.equals(TAG_MAIN_MENU_FAVORITE))
		{
			setMainMenuItemSelectionIndicatorPosition(POSITION_MAIN_MENU_FAVORITE, true);
			itemSelected = favoriteItemView;
			itemSelected.selected();
		}
		else if(itemTag.equals(TAG_MAIN_MENU_KEYNOTE))
		{
			setMainMenuItemSelectionIndicatorPosition(POSITION_MAIN_MENU_KEYNOTE, true);
			itemSelected = keynoteItemView;
			itemSelected.selected();
		}
		else if(itemTag.equals(TAG_MAIN_MENU_TWITTER))
		{
			setMainMenuItemSelectionIndicatorPosition(POSITION_MAIN_MENU_TWITTER, true);
			itemSelected = twitterItemView;
			itemSelected.selected();
		}
		else if(itemTag.equals(TAG_SECONDARY_MENU_NEWS_GENERAL))
		{
			// General news is shown through the categories item, so the main indicator goes back
			// to index 0.
			setMainMenuItemSelectionIndicatorPosition(POSITION_MAIN_MENU_CATEGORIES, true);
			itemSelected = categoriesItemView;
			categoriesItemView.selected();
			mainMenuScrollContent.fullScroll(View.FOCUS_LEFT);
			secondaryMenuScrollContent.fullScroll(View.FOCUS_LEFT);
		}

		// The listener is told after the selection state has changed. The categories tag is
		// reported as general news, the same mapping as in onClick().
		if(itemClickListener != null)
		{
			if(itemTag.equals(TAG_MAIN_MENU_CATEGORIES))
			{
				itemClickListener.onItemClick(TAG_SECONDARY_MENU_NEWS_GENERAL);		
			}
			else
			{
				itemClickListener.onItemClick(itemTag);
			}
		}
	}
	
	/**
	 * Définit l'écouteur des clicks sur les items du menu de navigation.
	 * @param listener
	 */
	public void addItemClickListener(ItemClickListener listener)
	{
		// Keeps a single listener. A new call replaces the previous one, and null stops the
		// notifications.
		itemClickListener = listener;
	}
	
	/**
	 * Interface d'écoute des clicks sur les item de catégories.
	 */
	public static interface ItemClickListener
	{
		/**
		 * S'active lorsqu'un click a eu lieu sur un item de la vue.
		 * @param item Item de la vue.
		 */
		public void onItemClick(String item);
	}
	
}
