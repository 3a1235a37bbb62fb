/*
 * A dialog that lists captured image file paths; tapping an entry opens that image in an external
 * viewer. newInstance stores the paths in the fragment arguments, and onCreateDialog reads them
 * back into images. The adapter and the click listener both use that list, so a list position is
 * an index into it. Each file is shared through a FileProvider whose authority is the app's
 * package name plus ".provider", and the viewer gets temporary read permission.
 */
package com.alvinix.cisme.antitheft.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvinix.cisme.antitheft.adapters.ImageListAdapter;
import com.alvinix.cisme.antitheft.uilib.base.BaseDialogFragment;
import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.mobile.comodoantitheft.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CapturedImageListFragment extends BaseDialogFragment {
    /**
     * The same list is handed to ImageListAdapter, so a row's position is the index of its path
     * here.
     */
    protected List<String> images;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AnalyticsTracker.trackEvent(CapturedImageListFragment.this.getActivity(), "LIST_CLICK", "VIEW_PHOTO_NEW_ACTIVITY", CapturedImageListFragment.class.getSimpleName(), 0L);
            String imagePath = CapturedImageListFragment.this.images.get(position);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(CapturedImageListFragment.this.getActivity().getApplicationContext().getPackageName());
            stringBuilder.append(".provider");
            // The authority has to match a FileProvider declared for the app; for example, package
            // "a.b" gives authority "a.b.provider".
            intent.setDataAndType(FileProvider.getUriForFile(CapturedImageListFragment.this.getActivity(), stringBuilder.toString(), new File(imagePath)), "image/*");
            // Without this flag, the viewing app could not open the content URI it receives.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            CapturedImageListFragment.this.startActivity(intent);
        }
    };

    public static CapturedImageListFragment newInstance(List<String> images) {
        CapturedImageListFragment fragment = new CapturedImageListFragment();
        // Null becomes an empty list, so size() and the adapter never see null. The arguments
        // keep the list when the system recreates the dialog.
        Bundle args = new Bundle();
        args.putStringArrayList("images", images == null ? new ArrayList<String>() : new ArrayList<String>(images));
        fragment.setArguments(args);
        return fragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading the list from the arguments instead of a field means a dialog recreated by the
        // system still has its paths.
        images = getArguments().getStringArrayList("images");
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_captured_image_list, null);
        AnalyticsTracker.trackScreen(getActivity(), "CapturedImageList");
        ListView listView = contentView.findViewById(R.id.image_list_item_container);
        listView.setAdapter(new ImageListAdapter(getActivity(), images));
        listView.setOnItemClickListener(itemClickListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.dialog_fragment_popup));
        // An empty list still builds the dialog, with a fixed notice as the title instead of the
        // list title.
        if (images.size() == 0 || images == null) {
            builder.setTitle("Image is not available");
        } else {
            builder.setTitle(R.string.image_list);
        }
        builder.setView(contentView);
        return builder.create();
    }
}
