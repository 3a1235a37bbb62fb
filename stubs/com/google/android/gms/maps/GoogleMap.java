/*
 * Stand-in for a Google Map (part of the map renderer stand-in, see SupportMapFragment). Keeps the
 * camera and the markers and draws them in a plain view: a flat background, each marker's icon at
 * its place relative to the camera target, its title beneath. A tap on a marker goes to the
 * marker-click listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final View view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private OnMarkerClickListener markerClickListener;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Sets the new camera at once, unlike the library's animateCamera, which moves the camera
     * there over time.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    private final class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
            paint.setTextSize(14 * getResources().getDisplayMetrics().density);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        /** Screen x and y of a place: Web Mercator pixels at the camera's zoom, target at the centre. */
        private float[] pointOf(LatLng place) {
            double scale = 256 * Math.pow(2, camera.zoom) * getResources().getDisplayMetrics().density;
            return new float[] {(float) (getWidth() / 2 + (mercatorX(place) - mercatorX(camera.target)) * scale),
                    (float) (getHeight() / 2 + (mercatorY(place) - mercatorY(camera.target)) * scale)};
        }

        private double mercatorX(LatLng place) {
            return place.longitude / 360 + 0.5;
        }

        private double mercatorY(LatLng place) {
            double sin = Math.sin(Math.toRadians(place.latitude));
            return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Marker marker : markers) {
                MarkerOptions options = marker.getOptions();
                float[] point = pointOf(options.getPosition());
                if (options.getIcon() != null) {
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), options.getIcon().resourceId);
                    if (icon != null) {
                        canvas.drawBitmap(icon, point[0] - icon.getWidth() / 2f, point[1] - icon.getHeight(), paint);
                    }
                }
                // The title is drawn under every marker at all times, unlike the library, which
                // shows a title only in a tapped marker's info window.
                if (options.getTitle() != null) {
                    canvas.drawText(options.getTitle(), point[0], point[1] + paint.getTextSize(), paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            // Drags and pinches do nothing here. When no listener consumes a tap, this stub
            // neither centres the camera nor opens an info window, unlike the library.
            float reach = 24 * getResources().getDisplayMetrics().density;
            for (Marker marker : new ArrayList<Marker>(markers)) {
                float[] point = pointOf(marker.getOptions().getPosition());
                if (Math.abs(point[0] - event.getX()) < reach && Math.abs(point[1] - event.getY()) < reach
                        && markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
                    return true;
                }
            }
            return performClick();
        }
    }
}
