/*
 * Part of the stand-in for Google Maps (com.google.android.gms:play-services-maps), whose renderer
 * needs the Play services host app that these machines lack: the view SupportMapFragment shows.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws each marker's icon on a plain background, its bottom centre at the marker's place in a
 * Web Mercator projection around the camera target (the view's centre): the world is 256 dp wide
 * at zoom 0 and twice as wide at each zoom level further. A tap on an icon goes to the map.
 */
final class PlainMapView extends View {

    private static final int BACKGROUND_COLOR = 0xFFE8E4D8;

    private final GoogleMap map;
    private final Map<Integer, Bitmap> icons = new HashMap<Integer, Bitmap>();
    private final int touchSlop;
    private float downX;
    private float downY;

    PlainMapView(Context context) {
        super(context);
        map = new GoogleMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(BACKGROUND_COLOR);
    }

    GoogleMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            Rect bounds = getIconBounds(marker);
            canvas.drawBitmap(getIcon(marker), bounds.left, bounds.top, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    Marker tapped = getMarkerAt((int) event.getX(), (int) event.getY());
                    if (tapped != null) {
                        map.onMarkerTapped(tapped);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * The topmost marker whose icon holds the point, or null.
     */
    private Marker getMarkerAt(int x, int y) {
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (getIconBounds(marker).contains(x, y)) {
                return marker;
            }
        }
        return null;
    }

    private Rect getIconBounds(Marker marker) {
        CameraPosition camera = map.cameraPosition;
        double worldSize = 256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        LatLng position = marker.getPosition();
        int x = (int) Math.round((mercatorX(position.longitude) - mercatorX(camera.target.longitude)) * worldSize + getWidth() / 2.0);
        int y = (int) Math.round((mercatorY(position.latitude) - mercatorY(camera.target.latitude)) * worldSize + getHeight() / 2.0);
        Bitmap icon = getIcon(marker);
        return new Rect(x - icon.getWidth() / 2, y - icon.getHeight(), x - icon.getWidth() / 2 + icon.getWidth(), y);
    }

    private Bitmap getIcon(Marker marker) {
        int resourceId = marker.getIcon().getResourceId();
        Bitmap icon = icons.get(resourceId);
        if (icon == null) {
            icon = BitmapFactory.decodeResource(getResources(), resourceId);
            icons.put(resourceId, icon);
        }
        return icon;
    }

    private static double mercatorX(double longitude) {
        return longitude / 360 + 0.5;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
