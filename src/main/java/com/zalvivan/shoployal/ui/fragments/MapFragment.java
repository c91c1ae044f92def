/*
 * Shows shops as map pins and, for a chosen shop, a sliding panel with its address, loyalty,
 * description, category tags and items. The view lookups and all setup wait for the map to be
 * ready. startLogics then loads the shops, draws the markers, wires the marker click listener and
 * the item adapter, and makes the first camera move. A marker click, or a shop id passed in the
 * arguments, redraws the pins and fills the panel. The panel's item list and tags are loaded
 * asynchronously through ShopManager, and its favorites and share icons act on the shop it last
 * showed.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvivan.corelibrary.adapter.BOAdapter;
import com.zalvivan.corelibrary.util.StringHelper;
import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.CategoryManager;
import com.zalvivan.shoployal.bl.FavoritesManager;
import com.zalvivan.shoployal.bl.PermissionManager;
import com.zalvivan.shoployal.bl.ShopManager;
import com.zalvivan.shoployal.bl.WatchlistManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.Favorite;
import com.zalvivan.shoployal.bo.Item;
import com.zalvivan.shoployal.bo.Shop;
import com.zalvivan.shoployal.bo.SimpleShop;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;
import com.zalvivan.shoployal.util.AnalyticsUtil;
import com.zalvivan.shoployal.util.ListHelper;
import com.zalvivan.shoployal.util.LocationHelper;
import com.zalvivan.shoployal.util.ShareHelper;
import com.zalvivan.shoployal.util.SimpleBaseTask;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;

import me.gujun.android.taggroup.TagGroup;

/**
 * A Fragment that holds a Google Map.
 */
public class MapFragment extends ShopLoyalBaseFragment implements IContentFragment {

    /**
     * Argument key for an int shop id. When the arguments contain it, setupCameraZoom centers on
     * that shop and opens its panel instead of centering on the user.
     */
    public static final String ARG_SHOP_ID = "com.zalvivan.shoployal.ARG_SHOP_ID";

    /**
     * Every camera move in getUpdatedCamera uses these values: street-level zoom 16, a flat view
     * (tilt 0) and north up (bearing 0).
     */
    private static final float GOOGLE_MAP_POSITION_ZOOM = 16.0f;
    private static final float GOOGLE_MAP_POSITION_TILT = 0.0f;
    private static final float GOOGLE_MAP_POSITION_BEARING = 0.0f;

    private GoogleMap googleMap;
    /**
     * Maps each drawn marker to the shop_id it stands for, so a click can find its shop.
     * setUpMarkers clears and rebuilds it together with the map's markers.
     */
    private HashMap<Marker, Integer> markerShopIdMap = new HashMap<Marker, Integer>();
    private SlidingUpPanelLayout slidingUpPanelLayout;

    private TextView tvShopName;
    private TextView tvShopAddress;
    private TextView tvShopLoyalty;
    private ImageView ivShareIcon;
    private ImageView ivFavoritesIcon;
    private ListView lvShopItems;
    private TextView tvShopDescription;
    private TagGroup tagGroup;

    /**
     * Backing list handed to the item adapter. setupShopDetails clears and refills it for each
     * shown shop and then notifies the adapter.
     */
    private ArrayList<Item> items = new ArrayList<Item>();
    private BOAdapter<Item> adapter;
    /**
     * Null until startLogics loads it. setUpMarkers and selectShop do nothing while it is
     * null.
     */
    private ArrayList<Shop> shops;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_maps;
    }

    @Override
    protected void acquireReferences() {

        // The map is requested only once. Every field below, and startLogics itself, is set only
        // inside onMapReady, so the view fields stay null until the map has loaded.
        if (googleMap == null) {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gm) {

                    googleMap = gm;
                    slidingUpPanelLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sup_shop_info_layout);
                    tvShopName = (TextView) rootView.findViewById(R.id.tv_shop_info_name);
                    tvShopAddress = (TextView) rootView.findViewById(R.id.tv_shop_info_address);
                    tvShopLoyalty = (TextView) rootView.findViewById(R.id.tv_shop_info_loyalty);
                    ivShareIcon = (ImageView) rootView.findViewById(R.id.iv_shop_info_share);
                    ivFavoritesIcon = (ImageView) rootView.findViewById(R.id.iv_shop_info_favorites);
                    lvShopItems = (ListView) rootView.findViewById(R.id.lv_shop_items);
                    tvShopDescription = (TextView) rootView.findViewById(R.id.tv_shop_info_desc);
                    tagGroup = (TagGroup) rootView.findViewById(R.id.tag_group);

                    // Runs last, because it uses googleMap and the panel views assigned just
                    // above.
                    startLogics();
                }
            });
        }
    }

    private void startLogics() {

        AnalyticsUtil.initTracker(getActivity(), "Map screen");

        PermissionManager permissionManager = PermissionManager.getInstance();

        boolean permissionGranted = permissionManager.isLocationPermissionGranted(ApplicationObject.applicationContext);
        // Without location permission nothing further is set up: no markers, no click listener, no
        // item adapter and no camera move.
        if (permissionGranted) {
            setupUserLocation();
            // shops must be loaded before setUpMarkers, which draws nothing while the list is
            // null.
            shops = ShopManager.getInstance().getShops();
            if (googleMap != null) {
                setUpMarkers();
            }
            setupMarkerClick();
            // The adapter must exist before setupCameraZoom, because navigateToShop ends in
            // showShopDetails, which calls setupShopDetails and notifies the adapter.
            setupItemsListView();
            setupCameraZoom();
        }
    }

    @Override
    protected void onFragmentLoadFinished() {

    }

    private void setupItemsListView() {
        // Binds one Item row: its name, its details, and its net and taxed prices, each followed
        // by its unit.
        adapter = new BOAdapter<Item>(getActivity(), this, items, R.layout.listitem_item) {
            @Override
            protected void getItemDisplayed(View v, final Item item, int position) {
                TextView tvItemName = (TextView) v.findViewById(R.id.tv_item_name);
                TextView tvItemDescription = (TextView) v.findViewById(R.id.tv_item_description);
                TextView tvItemPrice = (TextView) v.findViewById(R.id.tv_item_price);
                TextView tvItemPriceWithTax = (TextView) v.findViewById(R.id.tv_item_price_with_tax);
                ImageView ivWatchlistIcon = (ImageView) v.findViewById(R.id.li_iv_wathclist);

                tvItemName.setText(item.name);
                tvItemDescription.setText(item.details);
                // The Java literal " \\ " yields a single backslash. With price 2.5 and unit "kg",
                // the text is the price label followed by "2.5 \ kg".
                tvItemPrice.setText(getActivity().getString(R.string.price) + item.price + " \\ " + item.unit);
                tvItemPriceWithTax.setText(getActivity().getString(R.string.price_plus_vat) + item.priceWithTax + " \\ " + item.unit);
                if (WatchlistManager.getInstance().isThisItemOnTheWatchlist(item)) {
                }

            }
        };
        lvShopItems.setAdapter(adapter);
    }

    private void setupUserLocation() {

        //Permission handling
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Turns on the map's my-location layer when either fine or coarse location is granted.
            // navigateToUser reads the position from this layer first.
            googleMap.setMyLocationEnabled(true);
        }

    }

    private void setupCameraZoom() {

        // With no arguments, or arguments without ARG_SHOP_ID, the camera goes to the user
        // instead.
        if (getArguments() != null && getArguments().containsKey(ARG_SHOP_ID)) {
            navigateToShop();
        } else {
            navigateToUser();
        }
    }

    private void navigateToUser() {
        // The target is picked in order: the map's own location, then LocationHelper's last known
        // location, then the fixed LatLng from getIrelandLocation. getMyLocation can be null
        // before the layer has a fix.
        Location location = googleMap.getMyLocation();

        if (location == null) {
            location = LocationHelper.getLastKnownLocation();
        }

        LatLng latLngToNavigate;
        if (location == null) {
            latLngToNavigate = LocationHelper.getIrelandLocation();
        } else {
            latLngToNavigate = new LatLng(location.getLatitude(), location.getLongitude());
        }

        googleMap.animateCamera(getUpdatedCamera(latLngToNavigate));
    }

    private void navigateToShop() {
        SimpleShop shop = ShopManager.getInstance().getSimpleShopById(getArguments().getInt(ARG_SHOP_ID));
        if (shop != null) {

            // Flags the looked-up shop as selected and starts moving the camera to it.
            // setUpMarkers then redraws the pins from the current isSelected flags. An unknown id
            // does nothing, and the camera is not moved.
            shop.isSelected = true;
            LatLng latLng = new LatLng(shop.latitude, shop.longitude);
            googleMap.animateCamera(getUpdatedCamera(latLng));
            setUpMarkers();
            // The background step only waits 2000 ms. showShopDetails is called from onAfterAll,
            // not onResult, using the shop's shop_id.
            new SimpleBaseTask() {

                @Override public void doInBackGround() throws Exception {
                    SystemClock.sleep(2000);
                }

                @Override public void onResult() {
                }

                @Override public void onError(Exception e) {
                }

                @Override public void onAfterAll() {
                    showShopDetails(shop.shop_id);
                }
            }.executeTask();
        }
    }

    private CameraUpdate getUpdatedCamera(LatLng latLngToNavigate) {

        // Builds an absolute camera position rather than a relative pan, so zoom, tilt and bearing
        // are reset on each move.
        CameraPosition cameraPosition = new CameraPosition(latLngToNavigate, GOOGLE_MAP_POSITION_ZOOM, GOOGLE_MAP_POSITION_TILT, GOOGLE_MAP_POSITION_BEARING);
        return CameraUpdateFactory.newCameraPosition(cameraPosition);
    }

    private void setUpMarkers() {
        if (shops != null) {

            // Clearing the map removes every old marker. The id map is cleared at the same time so
            // it never holds markers that are no longer on the map.
            googleMap.clear();
            markerShopIdMap.clear();
            for (Shop shop : shops) {
                // Shops for which isDefected() is true get no marker, so they cannot be clicked.
                if (!shop.isDefected()) {
                    // The selected shop gets the big version of its pin color.
                    Marker marker = googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(shop.latitude, shop.longitude))
                            .title(shop.name)
                            .icon(BitmapDescriptorFactory.fromResource(getPinIconByPinType(shop.pinType, shop.isSelected))));

                    markerShopIdMap.put(marker, shop.shop_id);
                }
            }
        }
    }

    /**
     * Picks a pin drawable by pinType: 1 purple, 2 blue, 3 green, 4 orange. Any other value falls
     * back to purple. For example, pinType 3 with bigpin true gives green_pin_big, and pinType 7
     * with bigpin false gives purple_pin.
     */
    private int getPinIconByPinType(int pinType, boolean bigpin) {
        int pinIconResId;
        switch (pinType) {
            case 1:
                pinIconResId = (bigpin) ? R.drawable.purple_pin_big : R.drawable.purple_pin;
                break;
            case 2:
                pinIconResId = (bigpin) ? R.drawable.blue_pin_big : R.drawable.blue_pin;
                break;
            case 3:
                pinIconResId = (bigpin) ? R.drawable.green_pin_big : R.drawable.green_pin;
                break;
            case 4:
                pinIconResId = (bigpin) ? R.drawable.orange_pin_big : R.drawable.orange_pin;
                break;
            default:
                pinIconResId = (bigpin) ? R.drawable.purple_pin_big : R.drawable.purple_pin;
                break;
        }
        return pinIconResId;
    }

    @Override
    public EContentType getContentType() {
        return EContentType.MAP;
    }

    @Override
    public String getToolbarTitle() {
        return ApplicationObject.applicationContext.getString(R.string.map_fragment_title);
    }

    private void showShopDetails(int shopId) {

        // Shows the panel in its collapsed state before filling it. The shop is looked up again by
        // id, and an unknown id leaves the panel contents unchanged.
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        SimpleShop shop = ShopManager.getInstance().getSimpleShopById(shopId);
        fillShopDetailPanel(shop);
    }

    private void setupMarkerClick() {

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Read before setUpMarkers runs, because that call removes this marker and
                // rebuilds the map of markers.
                int shopId = markerShopIdMap.get(marker);
                // A hidden panel is brought to collapsed. An expanded or already collapsed panel
                // keeps its state.
                if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }

                if (marker.isVisible()) {

                    SimpleShop shop = ShopManager.getInstance().getSimpleShopById(shopId);
                    selectShop(shop);
                    // Redrawn after selectShop so the new selection gets the big pin and the
                    // previous one returns to the normal pin.
                    setUpMarkers();

                    fillShopDetailPanel(shop);
                }

                // Returning false keeps the map's default marker behavior: the camera centers on
                // the marker and its info window with the shop name opens.
                return false;
            }
        });

    }

    /**
     * Entries in shops are compared by shop_id. Those with the same id are selected, and those
     * with a different id are deselected.
     */
    private void selectShop(SimpleShop shop) {

        // The passed object is flagged even when shops is null, or when shops does not hold that
        // same instance.
        shop.isSelected = true;
        if (shops != null) {
            for (SimpleShop simpleShop : shops) {
                simpleShop.isSelected = shop.shop_id == simpleShop.shop_id;
            }
        }
    }

    private void fillShopDetailPanel(final SimpleShop shop) {
        // A null shop leaves every panel view and listener as it was.
        if (shop != null) {
            String address = getAddress(shop);

            tvShopName.setText(shop.name);
            tvShopLoyalty.setText(Integer.toString(shop.loyalty));
            tvShopAddress.setText(address);
            tvShopDescription.setText(shop.description);
            if (WatchlistManager.getInstance().isThisItemOnTheWatchlist(shop)) {

            }
            // The icon shows whether the shop is currently a favorite. changeFavoritesList later
            // updates it after each toggle.
            if (FavoritesManager.getInstance().isFavoritesContainsThisShop(shop)) {
                ivFavoritesIcon.setImageResource(R.drawable.favorites_added);
            } else {
                ivFavoritesIcon.setImageResource(R.drawable.favorites);
            }

            ivShareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share text is built when the icon is tapped, from the shop this panel
                    // was last filled with.
                    ShareHelper.createChooser(getActivity(), getString(R.string.share_text, getShopShareText(shop)), getString(R.string.share_title_store));
                }
            });

            // The shop travels in the view's tag, and the click handler reads it back from there.
            ivFavoritesIcon.setTag(shop);
            ivFavoritesIcon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    SimpleShop shop = (SimpleShop) v.getTag();
                    changeFavoritesList(shop);
                }
            });

            // Starts the asynchronous load of items and category tags. The adapter must already
            // exist, which startLogics ensures.
            setupShopDetails(shop);
        }
    }

    private String getAddress(SimpleShop shop) {
        // Joins the non-empty parts. For example, zip "1000", street "Main St" and country "Spain"
        // give "1000, Main St" with "Spain" on a new line. If all three are empty, the result is
        // "".
        return (StringHelper.isEmpty(shop.zip) ? "" : shop.zip + ", ")
                + (StringHelper.isEmpty(shop.streat) ? "" : shop.streat)
                + (StringHelper.isEmpty(shop.country) ? "" : "\n" + shop.country);
    }

    private String getShopShareText(SimpleShop shop) {
        String shareText;
        // A null shop gives "". Otherwise the result is the name followed by ", " and the address,
        // or just the address when the name is null.
        if (shop == null) {
            shareText = "";
        }
        else{
            shareText = "";
            if (shop.name != null) {
                shareText += shop.name + ", ";
            }

            shareText += getAddress(shop);
        }
        return shareText;
    }

    private void setupShopDetails(SimpleShop shop) {

        // The list is emptied and redrawn at once, so the previous shop's items are not shown
        // while the new ones load.
        items.clear();
        adapter.notifyDataSetChanged();

        // load items and categories of shop
        ShopManager.getInstance().getShopById(shop.shop_id, new DataCallback<Shop>() {
            @Override
            public void onDataArrived(Shop data) {
                // Items are appended to the list that was emptied above. The tag row is replaced
                // with the names of the shop's categories, looked up from their integer ids.
                items.addAll(data.items);
                adapter.notifyDataSetChanged();

                tagGroup.setTags(CategoryManager.getInstance().getShopCategoriesAsStringList(ListHelper.getIntegerIdList(data.categories)));
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(getActivity(), R.string.err_unable_to_communicate_with_the_server, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void changeFavoritesList(final SimpleShop shop) {

        // Toggles membership: a shop already in favorites is deleted, and any other shop is added.
        if (FavoritesManager.getInstance().isFavoritesContainsThisShop(shop)) {
            FavoritesManager.getInstance().deleteFromFavorites(new Favorite(shop), new DataCallback<Boolean>() {
                @Override public void onDataArrived(Boolean data) {
                    // The icon changes only when the manager reports true. A false result leaves
                    // it as it was, and an error shows a toast.
                    if (data){
                        ivFavoritesIcon.setImageResource(R.drawable.favorites);
                    }
                }

                @Override public void onError(Exception e) {
                    Toast.makeText(getActivity(), R.string.favorite_has_not_been_deleted, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            FavoritesManager.getInstance().addToFavorites(new Favorite(shop), new DataCallback<Boolean>() {
                @Override public void onDataArrived(Boolean data) {
                    if (data){
                        ivFavoritesIcon.setImageResource(R.drawable.favorites_added);
                    }
                }

                @Override public void onError(Exception e) {
                    Toast.makeText(getActivity(), R.string.favorite_has_not_been_added, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
