/*
 * Lets the user view, crop, rotate and save back the image whose file path arrives in the "image"
 * intent extra. A ViewModel obtained per activity holds a LiveData state of VIEW, EDIT or
 * CONFIRMED, and initialize starts it at VIEW. The options menu observes that state and switches
 * which action items are visible and whether the crop overlay shows. Menu selections either change
 * the state or act on the CropImageView. Done writes the current crop as a JPEG over the original
 * file and then leaves the screen.
 */
package com.torvirex.taximan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.torvirex.taximan.lib.viewmodel.ViewModelInitializable;
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider;
import com.canhub.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageEditorActivity extends BaseAppCompatActivity {
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_crop, menu);

        MenuItem mnuCrop = menu.findItem(R.id.btn_crop);
        MenuItem mnuRotate = menu.findItem(R.id.btn_rotate);
        MenuItem mnuDone = menu.findItem(R.id.btn_done);
        MenuItem mnuEdit = menu.findItem(R.id.btn_edit);

        // The view and the four menu items are captured by the observer below, which runs on the
        // main thread on every state change and again with the latest value once the activity is
        // active.
        CropImageView iv = (CropImageView) findViewById(R.id.imageView);

        // ViewModelProviders keeps one instance per activity, so this call, onOptionsItemSelected
        // and onCreate all share the same viewState.
        ViewModel viewModel = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this))
                .get(ViewModel.class);

        viewModel.viewState.observe(this, new Observer<ViewModel.ViewState>() {
            @Override
            public void onChanged(ViewModel.ViewState viewState) {
                if (viewState != null) {
                    // In VIEW only the Edit item is visible and the crop overlay is hidden, so the
                    // image cannot be changed.
                    if (viewState instanceof ViewModel.ViewState.VIEW) {
                        mnuCrop.setVisible(false);
                        mnuRotate.setVisible(false);
                        mnuDone.setVisible(false);
                        mnuEdit.setVisible(true);

                        iv.setShowCropOverlay(false);
                    } else if (viewState instanceof ViewModel.ViewState.EDIT) {
                        // In EDIT the Crop, Rotate and Done items are visible, Edit is hidden and
                        // the overlay lets the user pick a region.
                        mnuCrop.setVisible(true);
                        mnuRotate.setVisible(true);
                        mnuDone.setVisible(true);
                        mnuEdit.setVisible(false);

                        iv.setShowCropOverlay(true);
                    } else if (viewState instanceof ViewModel.ViewState.CONFIRMED) {

                    }
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CropImageView iv = (CropImageView) findViewById(R.id.imageView);

        ViewModel viewModel = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this))
                .get(ViewModel.class);

        // The listener is set again on every menu selection. When an async crop completes, the
        // cropped bitmap replaces the displayed image and the overlay is hidden, so later crops
        // start from the already cropped image.
        iv.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                iv.setImageBitmap(result.getBitmap());
                iv.setShowCropOverlay(false);
            }
        });

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
            }
            case R.id.btn_crop: {
                // Runs asynchronously and delivers its result to the listener set above, not here.
                iv.croppedImageAsync(Bitmap.CompressFormat.JPEG, 90, 0, 0,
                        CropImageView.RequestSizeOptions.RESIZE_INSIDE, null);

                // The state changes to CONFIRMED at once, before the crop finishes. Because the
                // observer does nothing for CONFIRMED, the menu keeps the EDIT layout.
                viewModel.viewState.setValue(new ViewModel.ViewState.CONFIRMED());

                break;
            }
            case R.id.btn_rotate: {
                // Each press turns the image 90 degrees further.
                iv.rotateImage(90);
                break;
            }
            case R.id.btn_done: {
                viewModel.viewState.setValue(new ViewModel.ViewState.CONFIRMED());

                String imagePath = getIntent().getStringExtra("image");
                // Without an "image" extra, imagePath is null and new File throws
                // NullPointerException.
                File fTgt = new File(imagePath);
                // Takes the region inside the current crop window of whatever image is shown,
                // including an image that was already cropped.
                Bitmap bmp = iv.getCroppedImage();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Full quality JPEG; the bytes overwrite the original file path.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bytes = baos.toByteArray();
                try (FileOutputStream fos = new FileOutputStream(fTgt)) {
                    fos.write(bytes);

                    // The screen is left only after a successful write; on an I/O error the user
                    // stays on the editor.
                    onBackPressed();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.btn_edit: {
                viewModel.viewState.setValue(new ViewModel.ViewState.EDIT());
                break;
            }
        }
        // Every item except Home falls through to the superclass after being handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enabled before super.onCreate, so the vector drawables inflated after it can be loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_crop);

        final CropImageView iv = (CropImageView) findViewById(R.id.imageView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String imagePath = getIntent().getStringExtra("image");
        // A missing "image" extra makes new File throw NullPointerException here, before the view
        // is set up.
        File imageFile = new File(imagePath);
        // If the file is missing, the view stays empty. decodeFile returns null for data it cannot
        // decode, which also leaves no image.
        if (imageFile.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            iv.setImageBitmap(bmp);
        }
        // This creates the activity-scoped ViewModel early, so the menu and option handlers later
        // reuse this same instance.
        ViewModel model = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this))
                .get(ViewModel.class);
    }

    public static class ViewModel extends BaseAppCompatActivity.ViewModel implements ViewModelInitializable {
        /**
         * Holds no value until initialize sets VIEW.
         */
        public MutableLiveData<ViewState> viewState;

        public ViewModel() {
            super();

            viewState = new MutableLiveData<>();
        }

        @Override
        public void initialize(Activity activity) {
            viewState.setValue(new ViewState.VIEW());
        }

        /**
         * Marker subclasses that the observer tells apart with instanceof. Each change uses a new
         * instance, so every setValue reaches the observer.
         */
        abstract static class ViewState {
            static class EDIT extends ViewState {}
            static class VIEW extends ViewState {}
            static class CONFIRMED extends ViewState {}
        }
    }
}
