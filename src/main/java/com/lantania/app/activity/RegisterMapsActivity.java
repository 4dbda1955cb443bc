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
import android.support.v4.a.a_2;
import android.support.v7.app.e;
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
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.b_2;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.d;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.c;

import java.util.List;
import java.util.Locale;

public class RegisterMapsActivity extends e implements f.b, f.c, d,
        com.google.android.gms.maps.e {

    Context context;
    //current marker
    c marker;

    private com.google.android.gms.maps.c map;
    Location lastLocation;


    LocationRequest locationRequest;
    f googleApiClient;

    Double latitude, longitude;
    // minimum number of characters typed before address suggestions are requested
    private Integer threshold = 2;
    private ImageView clearAddressButton;
    private DelayAutoCompleteTextView addressAutoComplete;


    public static String getAddress(Context context, double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
                Log.w("loction address", strReturnedAddress.toString());
            } else {
                Log.w("loction address", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("loction address", "Canont get Address!");
        }
        return strAdd;
    }


    private void showLocation(double latitude, double longitude) {
        map.a();
        LatLng sydney = new LatLng(latitude, longitude);
        this.latitude = sydney.a;
        this.longitude = sydney.b;
        com.google.android.gms.maps.model.d markerOptions = new com.google.android.gms.maps.model.d();
        markerOptions.a(sydney);
        markerOptions.a("Your Location");
        markerOptions.a(true);
        markerOptions.a(com.google.android.gms.maps.model.b.a(30.0F));
        marker = map.a(markerOptions);
        map.a(com.google.android.gms.maps.b.a(sydney));
        map.b(com.google.android.gms.maps.b.a(11.0F));
        map.a((new com.google.android.gms.maps.c.a() {
            public void a(c marker) {
            }

            public void b(c marker) {
                LatLng place = marker.b();
                RegisterMapsActivity.this.latitude = place.a;
                RegisterMapsActivity.this.longitude = place.b;
                LatLng sydney = new LatLng(RegisterMapsActivity.this.latitude, RegisterMapsActivity.this.longitude);
                RegisterMapsActivity.this.map.a(com.google.android.gms.maps.b.a(sydney, 15.0F));
            }

            public void c(c marker) {
            }
        }));
    }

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
            android.support.v7.app.d.a builder = new android.support.v7.app.d.a(context);
            builder.a("Enable Location");
            builder.b("Location is not enabled. Do you want to go to settings menu?");
            //positive button
            builder.a("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                }
            });
            //negative button
            builder.b("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.c();
        }
    }

    @Override
    public void a(Location location) {
        lastLocation = location;
        if (marker != null) {
            marker.a();
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        com.google.android.gms.maps.model.d markerOptions = new com.google.android.gms.maps.model.d();
        markerOptions.a(latLng);
        markerOptions.a("Your Location");
        markerOptions.a(true);
        markerOptions.a(com.google.android.gms.maps.model.b.a(30.0F));
        marker = map.a(markerOptions);

        map.a(com.google.android.gms.maps.b.a(latLng));
        map.b(com.google.android.gms.maps.b.a(11.0F));

        map.a((com.google.android.gms.maps.c.a) new com.google.android.gms.maps.c.a() {
            @Override
            public void a(c marker) {
            }

            @Override
            public void b(c marker) {
                LatLng pos = marker.b();
                latitude = pos.a;
                longitude = pos.b;
                LatLng latLng = new LatLng(latitude, longitude);
                map.a(com.google.android.gms.maps.b.a(latLng, 15f));
            }

            @Override
            public void c(c marker) {
            }
        });
        if (googleApiClient != null) {
            com.google.android.gms.location.e.b.a(googleApiClient, this);
        }
    }

    @Override
    public void a(Bundle bundle) {
        locationRequest = new LocationRequest();
        locationRequest.a(1000L);
        locationRequest.b(1000L);
        locationRequest.a(100);
        if (a_2.a(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            com.google.android.gms.location.e.b.a(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void c(int i) {

    }

    @Override
    public void a(b_2 connectionResult) {

    }

    @Override
    public void a(com.google.android.gms.maps.c map) {
        this.map = map;

        if (Build.VERSION.SDK_INT < 23) {
            buildGoogleApiClient();
            this.map.a(true);
        } else {
            if (a_2.a(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
                this.map.a(true);
            }
        }
    }

    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new f.a(this)
                .a((f.b) this)
                .a((f.c) this)
                .a(com.google.android.gms.location.e.a)
                .b();
        googleApiClient.b();
    }

    public boolean checkLocationPermission() {
        if (a_2.a(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (android.support.v4.app.b.a(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                android.support.v4.app.b.a(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);


            } else {
                android.support.v4.app.b.a(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_maps);

        this.context = this;
        CommonHelper.setupToolbar(this, getResources().getString(R.string.add_location_title), true);
        ((SupportMapFragment) f().a(R.id.map)).a((com.google.android.gms.maps.e) this);
        Button btNext = (Button) findViewById(R.id.btn_next);
        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (latitude != null && longitude != null) {
                    String address = getAddress(context, latitude, longitude);
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_ADDRESS", address);
                    bundle.putString("BUNDLE_LAT", latitude + "");
                    bundle.putString("BUNDLE_LNG", longitude + "");
                    Intent intent = new Intent(context, AddAddressActivity.class)
                            .putExtras(bundle);
                    startActivity(intent);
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
        addressAutoComplete.setAdapter(new PlaceAutocompleteAdapter(this));
        addressAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PlaceSuggestion suggestion = (PlaceSuggestion) adapterView.getItemAtPosition(i);
                addressAutoComplete.setText(suggestion.getDescription());
                showLocation(suggestion.getLatitude(), suggestion.getLongitude());
                AppUtils.hideKeyboard(context);
            }
        });
        addressAutoComplete.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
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
                    if (a_2.a(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        if (googleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        map.a(true);
                    }

                } else {

                    // permission denied
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 23) {
            checkLocationPermission();
        }
        promptEnableLocation();
    }

}
