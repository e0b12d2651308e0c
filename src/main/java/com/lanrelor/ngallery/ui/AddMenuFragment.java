/*
 * Shows an already expanded floating action menu with buttons for video capture, photo capture,
 * media import and, when enabled, album creation, and forwards the chosen action to the host
 * activity. newInstance stores the album-button flag in the arguments, onCreate reads it back, and
 * onCreateView uses it to show or hide that button. onAttach takes the host as the listener when
 * it implements AddMenuListener, and onDetach drops it. Any click, including one on the
 * background, pops the activity's fragment back stack to close the menu.
 */
package com.lanrelor.ngallery.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.ui.widget.floatingbutton.FloatingActionButton;
import com.lanrelor.ngallery.ui.widget.floatingbutton.FloatingActionsMenu;

public class AddMenuFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener {

    private AddMenuListener listener;
    public static final String ARG_SHOW_ADD_ALBUM_BTN = "ARG_SHOW_ADD_ALBUM_BTN";
    /**
     * Set only from the arguments in onCreate, so the fragment is created through newInstance
     * before onCreateView reads this flag.
     */
    private Boolean showAddAlbumButton;

    /**
     * The flag goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static AddMenuFragment newInstance(boolean showAddAlbumButton) {
        AddMenuFragment fragment = new AddMenuFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_ADD_ALBUM_BTN, showAddAlbumButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showAddAlbumButton = getArguments().getBoolean(ARG_SHOW_ADD_ALBUM_BTN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_floating_button_blank, null);
        FloatingActionsMenu floatingActionsMenu = (FloatingActionsMenu) rootView.findViewById(R.id.multiple_actions);

        floatingActionsMenu.expand();
        // A tap outside the buttons also reaches onClick, which pops the back stack and so
        // dismisses the menu.
        rootView.setOnClickListener(this);

        //视频拍摄
        FloatingActionButton floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.ft_take_a_video);
        floatingActionButton.setOnClickListener(this);

        //拍照
        floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.ft_take_a_photo);
        floatingActionButton.setOnClickListener(this);
        //导入视频照片
        floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.ft_import_video_photo);
        floatingActionButton.setOnClickListener(this);
        //新增相册
        floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.ft_add_album);
        // The album button gets its click listener only while it is visible.
        if (showAddAlbumButton){
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton.setOnClickListener(this);
        }else{
            floatingActionButton.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement AddMenuListener leaves listener null.
        if (context instanceof AddMenuListener) {
            listener = (AddMenuListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ft_add_album) {
            listener.onAddAlbum();
        } else if (viewId == R.id.ft_import_video_photo) {
            listener.onImportMedia();
        } else if (viewId == R.id.ft_take_a_photo) {
            listener.onTakePhoto();
        } else if (viewId == R.id.ft_take_a_video) {
            listener.onTakeVideo();
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch event passed to this method.
        return true;
    }

    /**
     * One callback per menu button, implemented by the host activity.
     */
    public interface AddMenuListener {
        void onTakePhoto();

        void onTakeVideo();

        void onAddAlbum();

        void onImportMedia();
    }
}
