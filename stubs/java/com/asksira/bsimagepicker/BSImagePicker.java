/*
 * Stand-in for com.asksira.android:bsimagepicker, which no registry here serves. Built and shown
 * like the real picker, it lets the user pick images through the system's picker and hands them
 * to the activity that showed it. The colour setters are accepted only: the system picker has no
 * bar to colour.
 */
package com.asksira.bsimagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class BSImagePicker extends DialogFragment {

    public interface OnSingleImageSelectedListener {
        void onSingleImageSelected(Uri uri);
    }

    public interface OnMultiImageSelectedListener {
        void onMultiImageSelected(List<Uri> uriList);
    }

    private boolean multiSelect;
    private int minimumCount = 1;
    private int maximumCount = Integer.MAX_VALUE;
    private boolean overSelectionMessage = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the choice to the system picker through ACTION_GET_CONTENT, where the real library
        // shows its own bottom-sheet grid of images.
        setShowsDialog(false);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.size() > maximumCount) {
            uris = uris.subList(0, maximumCount);
            if (overSelectionMessage) {
                Toast.makeText(getContext(), "You can select up to " + maximumCount + " images", Toast.LENGTH_SHORT).show();
            }
        }
        if (!multiSelect && !uris.isEmpty()) {
            ((OnSingleImageSelectedListener) getActivity()).onSingleImageSelected(uris.get(0));
        } else if (multiSelect && !uris.isEmpty() && uris.size() >= minimumCount) {
            ((OnMultiImageSelectedListener) getActivity()).onMultiImageSelected(new ArrayList<>(uris));
        }
        dismiss();
    }

    public static class Builder {
        private final BSImagePicker picker = new BSImagePicker();

        /**
         * The provider authority is ignored here; the real builder keeps it for the FileProvider
         * that its camera capture uses.
         */
        public Builder(String providerAuthority) {
        }

        public Builder isMultiSelect() {
            picker.multiSelect = true;
            return this;
        }

        public Builder setMinimumMultiSelectCount(int count) {
            picker.minimumCount = count;
            return this;
        }

        public Builder setMaximumMultiSelectCount(int count) {
            picker.maximumCount = count;
            return this;
        }

        public Builder setMultiSelectBarBgColor(int color) {
            return this;
        }

        public Builder setMultiSelectTextColor(int color) {
            return this;
        }

        public Builder setMultiSelectDoneTextColor(int color) {
            return this;
        }

        public Builder setOverSelectTextColor(int color) {
            return this;
        }

        public Builder disableOverSelectionMessage() {
            picker.overSelectionMessage = false;
            return this;
        }

        public BSImagePicker build() {
            return picker;
        }
    }
}
