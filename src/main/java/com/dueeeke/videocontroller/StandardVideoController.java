/*
 * Builds the app's player controller on top of the library's standard one by adding its own menu
 * component. Every menu button reports to this controller's onClick, which either opens a dialog
 * or layer itself or hands the tap to a listener set by the host screen. Buttons whose listener is
 * missing fall through to the parent controller. The episode list and the current episode index
 * live here, set by configPlayList and updated when the user picks from the episode dialog.
 */
package com.dueeeke.videocontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dueeeke.videocontroller.activity.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.LiveControlView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * The app's controller: the library's standard components plus a menu of buttons for
 * screenshot, next / picked episode, speed, scale, download, retry and cast.
 */
public class StandardVideoController extends xyz.doikki.videocontroller.StandardVideoController {

    private TitleView titleView;
    private VodControlView vodControlView;
    private PlayerMenuView menuView;
    /**
     * Episode URLs and titles are parallel lists: the title at index i names the URL at index i.
     */
    private List<String> urls = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Index of the current episode; set by configPlayList and overwritten when an episode is
     * picked in the dialog.
     */
    private int indexJishu;
    private OnItemClickedListener itemClickedListener;
    private OnstateChangeListener stateChangeListener;
    private PlayerActivity.OncheckListener checkListener;
    private LayerManager.OnLayerClickListener layerClickListener;
    private AnyLayer scaleLayer;

    public StandardVideoController(Context context) {
        super(context);
        titleView = new TitleView(context);
        vodControlView = new VodControlView(context);
        // Passing this controller as the listener routes every menu tap to onClick below.
        menuView = new PlayerMenuView(context, this);
        // The menu is added last among the components.
        addControlComponent(new CompleteView(context), new ErrorView(context), new PrepareView(context),
                titleView, vodControlView, new GestureView(context), menuView);
        // Next-episode and episode-list buttons stay hidden until configPlayList supplies a
        // non-empty list.
        showEpisodeButtons(false);
    }

    public void setTitle(String title) {
        titleView.setTitle(title);
    }

    /** Live streams: live bar instead of the seek bar, no seeking by gesture. */
    public void setLive() {
        // Swapping the on-demand bar for the live bar removes the seek bar, and disabling position
        // changes also stops gesture seeking.
        removeControlComponent(vodControlView);
        addControlComponent(new LiveControlView(getContext()));
        setCanChangePosition(false);
    }

    /**
     * The lists are kept by reference, not copied; a null urls list throws at isEmpty.
     */
    public void configPlayList(List<String> urls, List<String> titles, int index) {
        this.urls = urls;
        this.titles = titles;
        indexJishu = index;
        // For example, one URL shows both episode buttons, and an empty list hides them again.
        showEpisodeButtons(!urls.isEmpty());
    }

    public int getIndexJishu() {
        return indexJishu;
    }

    /**
     * Only relabels the speed button; the speed itself is changed by whoever handles
     * checkListener.
     */
    public void setCheckUpdate(String label) {
        ((TextView) menuView.findViewById(R.id.player_speed)).setText(label);
    }

    public void setOnItemClickListener(OnItemClickedListener listener) {
        itemClickedListener = listener;
    }

    public void setOnstateChangeListener(OnstateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void setOnCheckListener(PlayerActivity.OncheckListener listener) {
        checkListener = listener;
    }

    /**
     * Read only when the scale layer is first built, so it must be set before the first tap on the
     * scale button; later calls do not reach the existing layer.
     */
    public void setOnCheckLayertener(LayerManager.OnLayerClickListener listener) {
        layerClickListener = listener;
    }

    private void showEpisodeButtons(boolean show) {
        int visibility = show ? VISIBLE : GONE;
        menuView.findViewById(R.id.player_next).setVisibility(visibility);
        menuView.findViewById(R.id.player_xuanji).setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Speed, episode list and scale are handled here even with no state listener; the other
        // buttons need stateChangeListener.
        if (id == R.id.player_speed) {
            new AlertDialog.Builder(getContext()).setTitle(R.string.player_speed)
                    .setItems(R.array.player_speeds, (d, which) -> {
                        // The controller passes on only the position of the picked row in the
                        // player_speeds array, for example 2 for the third entry.
                        if (checkListener != null) checkListener.onChecked(which);
                    }).show();
        } else if (id == R.id.player_xuanji) {
            // The dialog lists titles, so urls must have at least as many entries as titles or the
            // lookup by which goes out of range.
            new AlertDialog.Builder(getContext()).setTitle(R.string.player_xuanji)
                    .setItems(titles.toArray(new String[0]), (d, which) -> {
                        // The index is stored before the listener runs, so getIndexJishu already
                        // returns the picked episode inside the callback.
                        indexJishu = which;
                        if (itemClickedListener != null)
                            itemClickedListener.clicked(urls.get(which), titles.get(which));
                    }).show();
        } else if (id == R.id.player_scale) {
            // The layer is built once, against the activity found from the context, and reused on
            // later taps.
            if (scaleLayer == null) {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                scaleLayer = AnyLayer.with(activity)
                        .contentView(R.layout.player_scale_menu)
                        .onClick(layerClickListener, R.id.moren, R.id.shiliubijiu, R.id.sibisan,
                                R.id.yuanshidaxiao, R.id.juzhong, R.id.tianchong);
            }
            scaleLayer.show();
        } else if (stateChangeListener != null && id == R.id.player_jietu) {
            stateChangeListener.onJietu();
        } else if (stateChangeListener != null && id == R.id.player_next) {
            stateChangeListener.onNextJi();
        } else if (stateChangeListener != null && id == R.id.player_down) {
            stateChangeListener.onDown();
        } else if (stateChangeListener != null && id == R.id.player_retry) {
            stateChangeListener.tryPlayer();
        } else if (stateChangeListener != null && id == R.id.player_airplay) {
            stateChangeListener.onAirPlay();
        } else {
            // Clicks from the library's own buttons, and menu taps with no listener, go to the
            // standard controller.
            super.onClick(v);
        }
    }

    public interface OnItemClickedListener {
        void clicked(String url, String ji);
    }

    public interface OnstateChangeListener {
        void onJietu();

        void onNextJi();

        void onDown();

        void tryPlayer();

        void onAirPlay();
    }
}
