/*
 * Lets the user pick a location on a map, either from the first device location fix, by dragging
 * the marker, or by choosing an address suggestion, and passes that point on to
 * AddAddressActivity. Once the map is ready and fine-location permission is held, a
 * GoogleApiClient is built and connected. onConnected then requests fused location updates, and
 * the first onLocationChanged places a draggable marker and removes the updates again. The
 * latitude and longitude fields are the shared state: the location callback, marker drags and
 * suggestion picks write them, and the Next button reads them, reverse-geocodes them and finishes.
 * Each onResume rechecks the permission on Android 6.0 and newer and prompts when both location
 * providers are off.
 */
package com.lantania.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantania.app.R;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.helper.CommonHelper;
import com.lantania.app.helper.DelayAutoCompleteTextView;
import com.lantania.app.helper.PlaceAutocompleteAdapter;
import com.lantania.app.helper.PlaceSuggestion;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

public class RegisterMapsActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        OnMapReadyCallback {

    Context context;
    //current marker
    Marker marker;

    private GoogleMap map;
    Location lastLocation;


    LocationRequest locationRequest;
    GoogleApiClient googleApiClient;

    /**
     * Boxed so that null means no position yet; the Next button refuses to continue until both are
     * set.
     */
    Double latitude, longitude;
    // minimum number of characters typed before address suggestions are requested
    private Integer threshold = 2;
    private ImageView clearAddressButton;
    private DelayAutoCompleteTextView addressAutoComplete;


    public static String getAddress(Context context, double latitude, double longitude) {
        String address = "";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Only one match is asked for. Geocoder blocks the calling thread, which is the UI
            // thread when called from the Next button.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder addressLines = new StringBuilder("");

                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    addressLines.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                address = addressLines.toString();
                Log.w("loction address", addressLines.toString());
            } else {
                Log.w("loction address", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("loction address", "Canont get Address!");
        }
        return address;
    }


    /**
     * Places the marker for a chosen suggestion. map.clear() removes every marker, including one
     * set by onLocationChanged, so only this one remains. It needs onMapReady to have run first,
     * since map is null until then.
     */
    private void showLocation(double latitude, double longitude) {
        map.clear();
        LatLng position = new LatLng(latitude, longitude);
        this.latitude = position.latitude;
        this.longitude = position.longitude;
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.title("Your Location");
        markerOptions.draggable(true);
        // The marker uses a hue of 30 degrees on the default pin, the same as in
        // onLocationChanged.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(30.0F));
        marker = map.addMarker(markerOptions);
        map.moveCamera(CameraUpdateFactory.newLatLng(position));
        // The camera jumps to the point and then animates to zoom level 11.
        map.animateCamera(CameraUpdateFactory.zoomTo(11.0F));
        map.setOnMarkerDragListener((new GoogleMap.OnMarkerDragListener() {
            public void onMarkerDragStart(Marker marker) {
            }

            // On every move of a drag, the marker position is copied into the fields and the
            // camera re-centres on it at zoom 15, so Next uses wherever the drag stops.
            public void onMarkerDrag(Marker marker) {
                LatLng place = marker.getPosition();
                RegisterMapsActivity.this.latitude = place.latitude;
                RegisterMapsActivity.this.longitude = place.longitude;
                RegisterMapsActivity.this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15.0F));
            }

            public void onMarkerDragEnd(Marker marker) {
            }
        }));
    }

    /**
     * Checks the GPS and network providers; an exception from either check leaves its flag false.
     * The dialog appears only when both are off. Settings opens the system location settings and
     * Cancel finishes the activity. Because onResume calls this method, coming back from the
     * settings screen checks again.
     */
    private void promptEnableLocation() {
        boolean GpsStatus = false;
        boolean NetworkStatus = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            NetworkStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!GpsStatus && !NetworkStatus) {
            //display service off message
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Enable Location");
            builder.setMessage("Location is not enabled. Do you want to go to settings menu?");
            //positive button
            builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                }
            });
            //negative button
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        // Only the previous marker is removed here, rather than clearing the whole map as
        // showLocation does.
        if (marker != null) {
            marker.remove();
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("Your Location");
        markerOptions.draggable(true);
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(30.0F));
        marker = map.addMarker(markerOptions);

        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        map.animateCamera(CameraUpdateFactory.zoomTo(11.0F));

        // Same drag handling as in showLocation: the fields follow the marker and the camera
        // re-centres at zoom 15.
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                LatLng pos = marker.getPosition();
                latitude = pos.latitude;
                longitude = pos.longitude;
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15f));
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
            }
        });
        // Removing updates after the first fix makes placement one-shot, so later fixes do not
        // move a marker the user has since dragged.
        if (googleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Asks for high-accuracy fixes every second; onLocationChanged removes the request after
        // handling the first one.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Without fine-location permission the client stays connected but no updates are
        // requested, so no marker appears until a suggestion is picked.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stored for showLocation, onLocationChanged and the permission callback, which all need
        // it.
        this.map = map;

        // Below Android 6.0 the permission is held from install, so the client is built at once.
        // On newer versions it is built here only when the permission is already granted;
        // otherwise onRequestPermissionsResult builds it after a grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            buildGoogleApiClient();
            this.map.setMyLocationEnabled(true);
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
                this.map.setMyLocationEnabled(true);
            }
        }
    }

    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for connection callbacks and starts connecting; onConnected runs
        // later, once the connection is made.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    /**
     * Returns true when the permission is held. Otherwise it starts the system request and returns
     * false, and the answer arrives in onRequestPermissionsResult. Both branches make the same
     * request whether or not a rationale should be shown.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);


            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise this permission request.
     */
    final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    // Set once the user denies the location permission, so that resuming does not ask again.
    boolean permissionDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_maps);

        this.context = this;
        CommonHelper.setupToolbar(this, getResources().getString(R.string.add_location_title), true);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        Button btNext = (Button) findViewById(R.id.btn_next);
        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (latitude != null && longitude != null) {
                    // The address is looked up only when Next is pressed, from the current fields.
                    // The coordinates travel as decimal strings built by string concatenation.
                    String address = getAddress(context, latitude, longitude);
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_ADDRESS", address);
                    bundle.putString("BUNDLE_LAT", latitude + "");
                    bundle.putString("BUNDLE_LNG", longitude + "");
                    Intent intent = new Intent(context, AddAddressActivity.class)
                            .putExtras(bundle);
                    startActivity(intent);
                    // Finishing here means going back from the address form skips this map.
                    finish();
                } else {
                    String message = "Unable to get location please drag the marker to correct position";
                    AppUtils.showMessage(context, message);
                }
            }
        });

        clearAddressButton = (ImageView) findViewById(R.id.geo_autocomplete_clear);
        addressAutoComplete = (DelayAutoCompleteTextView) findViewById(R.id.geo_autocomplete);
        addressAutoComplete.setThreshold(threshold);
        // Suggestions come from PlaceAutocompleteAdapter; the click handler below expects each
        // item to be a PlaceSuggestion.
        addressAutoComplete.setAdapter(new PlaceAutocompleteAdapter(this));
        addressAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PlaceSuggestion suggestion = (PlaceSuggestion) adapterView.getItemAtPosition(i);
                // Picking a suggestion fills the box, moves the marker and fields through
                // showLocation, and hides the keyboard.
                addressAutoComplete.setText(suggestion.getDescription());
                showLocation(suggestion.getLatitude(), suggestion.getLongitude());
                AppUtils.hideKeyboard(context);
            }
        });
        addressAutoComplete.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the box holds text.
                if (editable.length() > 0) {
                    clearAddressButton.setVisibility(View.VISIBLE);
                } else {
                    clearAddressButton.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        clearAddressButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged above, which hides the clear button
                // again.
                addressAutoComplete.setText("");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        // The client may already exist from onMapReady, so it is built only once.
                        if (googleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        map.setMyLocationEnabled(true);
                    }

                } else {

                    // permission denied
                    permissionDenied = true;
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On Android 6.0 and newer the permission is checked on each resume until it has been
        // denied once; older versions hold it from install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionDenied) {
            checkLocationPermission();
        }
        // The provider prompt runs on every resume, whether or not the permission is held.
        promptEnableLocation();
    }

}
