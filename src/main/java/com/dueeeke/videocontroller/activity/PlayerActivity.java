/*
 * A full-screen video player screen that reads a play address, title and live flag from the
 * launching Intent, picks a decoder backend and starts playback at once. When no single address is
 * given, it parses a '#'-separated list of "title$address" episodes into two parallel lists, gives
 * them to the controller and plays the first. Controller callbacks then drive several actions:
 * screenshots saved on a worker thread and reported through a Handler, switching episodes,
 * download broadcasts, cycling the decoder by relaunching this activity, casting, speed and scale
 * choice. The fields bfurl, nowMvUlr and nowMvtitle describe the current item, and every episode
 * change rewrites them.
 */
package com.dueeeke.videocontroller.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dueeeke.videocontroller.R;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videocontroller.dlan.DlanPresenter;
import com.dueeeke.videocontroller.util.ProgressManagerImpl;
import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory;
import xyz.doikki.videoplayer.ijk.IjkPlayerFactory;
import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.VideoView;
import com.sx.comon.util.Params;
import com.sx.comon.util.SharePreferencesUtil;
import com.sx.comon.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

public class PlayerActivity extends BaseActivity<FullScreenVideoView> {

    /**
     * Created in initView and shared by every listener below; each episode switch reattaches this
     * same instance to the video view.
     */
    private StandardVideoController controller;
    /**
     * Address now playing, taken from the "bfdz" extra or from the first list entry; onDown,
     * tryPlayer and onAirPlay read it.
     */
    private String bfurl;
    private String mvtitle;
    private String nowMvtitle;
    private String nowMvUlr;
    private DlanPresenter dlanPresenter;
    /**
     * Decoder index in use, normally 1 to 3; tryPlayer advances it and passes it to the relaunched
     * activity.
     */
    private int tryplay;
    /**
     * Only "1" puts the controller in live mode, but onNextJi and onDown treat any non-empty value
     * as live.
     */
    private String islive;
    /**
     * Parallel to titleArray: entry i of each belongs to the same episode. Both stay empty when a
     * single address was passed.
     */
    private List<String> dzArray=new ArrayList<>();
    private List<String> titleArray=new ArrayList<>();

    @Override
    protected View getContentView() {
        mVideoView = new FullScreenVideoView(this);
        return mVideoView;
    }

    @Override
    protected void initView() {
        super.initView();

        bfurl=getIntent().getStringExtra("bfdz");
        mvtitle=getIntent().getStringExtra("title");
        islive=getIntent().getStringExtra("islive");
        // The stored preference defaults to 2 (ijk) and an Intent "KEY_PLAY" extra overrides it;
        // -1 means no extra. For example, a relaunch from tryPlayer with 3 selects exo whatever is
        // stored.
        int playerType = SharePreferencesUtil.getIntSharePreferences(PlayerActivity.this, "KEY_PLAY", 2);
        int switchType = getIntent().getIntExtra("KEY_PLAY", -1);
        if (switchType != -1) {
            playerType = switchType;
        }
        // 1: system player, 2: ijk, 3: exo
        switch(playerType) {
            case 1:
                Log.e("==switch==", "CKECK_PLAYER_SYS");
                mVideoView.setPlayerFactory(AndroidMediaPlayerFactory.create());
                break;
            case 2:
                Log.e("==switch==", "CKECK_PLAYER_IJK");
                mVideoView.setPlayerFactory(IjkPlayerFactory.create());
                break;
            case 3:
                Log.e("==switch==", "Exo用户点击重试播放才会走到这里");
                mVideoView.setPlayerFactory(ExoMediaPlayerFactory.create());
                break;
        }
        // Stored even when it matched no case above, in which case no factory was set.
        tryplay = playerType;
        controller = new StandardVideoController(this);
        if(TextUtils.isEmpty(bfurl)){
            String bfdzarray = getIntent().getStringExtra("bfdzarray");
            String[] split = bfdzarray.split("#");

            // String.split drops trailing empty strings, so an input of "#" gives length 0 and
            // returns here. An empty input gives one empty piece instead.
            if (split.length<1){
                return;
            }
            for (int i = 0; i <split.length ; i++) {
                if (split[i].isEmpty()){
                    continue;
                }
                // The '$' is escaped because split takes a regular expression, in which a bare '$'
                // is an end anchor.
                String[] split1 = split[i].split("\\$");
                dzArray.add(split1[1]);
                titleArray.add(split1[0]);
            }
            // A list whose entries were all skipped, such as "", stops setup the same way.
            if (dzArray.isEmpty()){
                return;
            }
            // Index 0 marks the first episode as the selected one, matching bfurl set just below.
            controller.configPlayList(dzArray ,titleArray,0);

            bfurl=dzArray.get(0);
            // The episode-pick listener is installed only in list mode.
            controller.setOnItemClickListener(xuanJiListener);
        }

        // onDown sends these two fields. The episode listener and onNextJi update them.
        nowMvtitle=dzArray.isEmpty()?mvtitle:mvtitle+titleArray.get(0);
        nowMvUlr=bfurl;
        mVideoView.setUrl(bfurl);
        // Live streams get no progress manager; every other stream gets a ProgressManagerImpl.
        if(TextUtils.equals(islive,"1")) {
            controller.setLive();
        }else {
            mVideoView.setProgressManager(new ProgressManagerImpl());
        }
        // Title and listeners are set on the controller before it is attached, and the URL is set
        // before start.
        controller.setTitle(nowMvtitle);
        controller.setOnstateChangeListener(changeListener);
        controller.setOnCheckListener(beisulistener);
        controller.setOnCheckLayertener(listenerlayer);
        mVideoView.setVideoController(controller);
        mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
        mVideoView.startFullScreenDirectly();
        mVideoView.start();
        // When not on Wi-Fi, dlanPresenter stays null, and onAirPlay checks for that.
        if (Params.isWifi)
            initDlan();

    }

    /**
     * Exceptions from construction or initService are discarded. If initService throws,
     * dlanPresenter is still assigned.
     */
    private void initDlan() {
        try {
            dlanPresenter = new DlanPresenter(this);
            dlanPresenter.initService();
        } catch (Exception e) {
        }
    }
    StandardVideoController.OnstateChangeListener changeListener = new StandardVideoController.OnstateChangeListener() {

        @Override
        public void onJietu() {

            // The frame is grabbed on the calling thread; only the file write moves to a new
            // thread. The result reaches the user through xhandler.
            Bitmap shotBitmap = mVideoView.doScreenShot();

            new Thread(){
                public void run() {
                    saveBitmap(shotBitmap);
                }
            }.start();

        }

        @Override
        public void onNextJi() {
            if (dzArray==null) return;
            // Any non-empty live flag blocks stepping to the next episode.
            if (!TextUtils.isEmpty(islive)){
                return;
            }
            // With three episodes at index 1, this plays dzArray[2]. At index 2 the next index, 3,
            // reaches the size and the call returns. In single-address mode the size is 0, so it
            // always returns.
            int indexJishu = controller.getIndexJishu();
            indexJishu++;
            if (indexJishu>=dzArray.size()){
                return;
            }
            // The old player is released before the new URL is set. The controller is then
            // reattached and given the new index so the list selection follows playback.
            mVideoView.release();
            mVideoView.setUrl(dzArray.get(indexJishu));
            bfurl=dzArray.get(indexJishu);
            nowMvUlr=bfurl;
            nowMvtitle=mvtitle+titleArray.get(indexJishu);
            controller.setTitle(nowMvtitle);
            mVideoView.setVideoController(controller);
            controller.configPlayList(dzArray,titleArray,indexJishu);
            mVideoView.start();

        }
        @Override
        public void onDown() {
            // Only non-live addresses that do not contain "storage" are offered for download.
            // checkPermission only issues a request, so the broadcast is sent whatever the grant
            // result.
            if (TextUtils.isEmpty(islive)&&!bfurl.contains("storage")) {
                checkPermission();

                Intent downintet = new Intent("com.down.sxmvapp");
                downintet.putExtra("movieurl", nowMvUlr);
                downintet.putExtra("MVTITLE", nowMvtitle);
                // An explicit component sends the broadcast to a receiver in another application
                // package.
                downintet.setComponent(new ComponentName("com.sx.sxmvapp",
                        "com.sx.sxmvapp.util.LocalDataReceiver"));
                sendBroadcast(downintet);
                ToastUtil.show(getApplicationContext(),"已添加下载");
            }else
                ToastUtil.show(getApplicationContext(),"此地址暂不支持下载");


        }

        @Override
        public void tryPlayer() {
            // Cycles 1, 2, 3, then back to 1; for example 3 becomes 4, which wraps to 1.
            tryplay = tryplay + 1;
            if (tryplay > 3) {
                tryplay=1;
            }
            // The relaunch passes only the current address and nowMvtitle as "title", so in list
            // mode the new activity plays that one episode as a single address, with the episode
            // name already in its title.
            Intent intent = new Intent();
            intent.setClass(PlayerActivity.this, PlayerActivity.this.getClass());
            intent.putExtra("bfdz", bfurl);
            intent.putExtra("title", nowMvtitle);
            intent.putExtra("islive", islive);
            intent.putExtra("KEY_PLAY",tryplay);
            startActivity(intent);
            // Finishing here keeps the old player from staying on the back stack under the new
            // one.
            PlayerActivity.this.finish();

        }

        @Override
        public void onAirPlay() {
            if (TextUtils.isEmpty(bfurl)){
                Toast.makeText(PlayerActivity.this, "投屏功能暂不可用", Toast.LENGTH_SHORT).show();
                return;
            }
            // Remote http(s) addresses are cast directly once DLNA is ready. These calls pass
            // mvtitle, without the episode name.
            if ((bfurl.startsWith("https://")||bfurl.startsWith("http://"))&&dlanPresenter!=null) {
                dlanPresenter.showDialogTip(PlayerActivity.this, bfurl, mvtitle);
            } else {
                Toast.makeText(PlayerActivity.this, "如果投屏失败,请用首页的投屏助手投屏", Toast.LENGTH_SHORT).show();
                String castUrl=bfurl.replace("file:///","");
                if (dlanPresenter != null)
                    dlanPresenter.showDialogTip(PlayerActivity.this, castUrl, mvtitle);
            }

        }
    };
    OncheckListener beisulistener = new OncheckListener() {

        // Index 0 to 4 maps to 0.5x, 0.75x, 1.5x, 2x and normal speed; any other index changes
        // nothing.
        @Override
        public void onChecked(int index) {
            if (controller == null) {
                return;
            }
            switch (index){
                case 0:
                    mVideoView.setSpeed(0.5f);
                    controller.setCheckUpdate("0.5x");
                    break;
                case 1:
                    mVideoView.setSpeed(0.75f);
                    controller.setCheckUpdate("0.75x");
                    break;
                case 2:
                    mVideoView.setSpeed(1.5f);
                    controller.setCheckUpdate("1.5x");
                    break;
                case 3:
                    mVideoView.setSpeed(2f);
                    controller.setCheckUpdate("2.0x");
                    break;
                case 4:
                    mVideoView.setSpeed(1f);
                    controller.setCheckUpdate("正常");
                    break;
                default:
                    break;

            }
        }
    };

    LayerManager.OnLayerClickListener listenerlayer = new LayerManager.OnLayerClickListener() {
        @Override
        public void onClick(AnyLayer anyLayer, View v) {
            // All six option views are looked up on each click. The clicked one gets the selected
            // color and the other five the unselected one; a click on any other id changes
            // nothing.
            TextView morenquanping = (TextView) anyLayer.getView(R.id.moren);
            TextView shiliubijiu = (TextView) anyLayer.getView(R.id.shiliubijiu);
            TextView sibisan = (TextView) anyLayer.getView(R.id.sibisan);
            TextView yuanshidaxiao = (TextView) anyLayer.getView(R.id.yuanshidaxiao);
            TextView juzhong = (TextView) anyLayer.getView(R.id.juzhong);
            TextView tianchong = (TextView) anyLayer.getView(R.id.tianchong);
            int id = v.getId();
            if (id == R.id.moren) {
                mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
                morenquanping.setTextColor(getResources().getColor(R.color.text_selected));
                shiliubijiu.setTextColor(getResources().getColor(R.color.text_un_selected));
                sibisan.setTextColor(getResources().getColor(R.color.text_un_selected));
                yuanshidaxiao.setTextColor(getResources().getColor(R.color.text_un_selected));
                juzhong.setTextColor(getResources().getColor(R.color.text_un_selected));
                tianchong.setTextColor(getResources().getColor(R.color.text_un_selected));
            } else if (id == R.id.shiliubijiu) {
                mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_16_9);
                morenquanping.setTextColor(getResources().getColor(R.color.text_un_selected));
                shiliubijiu.setTextColor(getResources().getColor(R.color.text_selected));
                sibisan.setTextColor(getResources().getColor(R.color.text_un_selected));
                yuanshidaxiao.setTextColor(getResources().getColor(R.color.text_un_selected));
                juzhong.setTextColor(getResources().getColor(R.color.text_un_selected));
                tianchong.setTextColor(getResources().getColor(R.color.text_un_selected));
            } else if (id == R.id.sibisan) {
                mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_4_3);
                morenquanping.setTextColor(getResources().getColor(R.color.text_un_selected));
                shiliubijiu.setTextColor(getResources().getColor(R.color.text_un_selected));
                sibisan.setTextColor(getResources().getColor(R.color.text_selected));
                yuanshidaxiao.setTextColor(getResources().getColor(R.color.text_un_selected));
                juzhong.setTextColor(getResources().getColor(R.color.text_un_selected));
                tianchong.setTextColor(getResources().getColor(R.color.text_un_selected));
            } else if (id == R.id.yuanshidaxiao) {
                mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_ORIGINAL);
                morenquanping.setTextColor(getResources().getColor(R.color.text_un_selected));
                shiliubijiu.setTextColor(getResources().getColor(R.color.text_un_selected));
                sibisan.setTextColor(getResources().getColor(R.color.text_un_selected));
                yuanshidaxiao.setTextColor(getResources().getColor(R.color.text_selected));
                juzhong.setTextColor(getResources().getColor(R.color.text_un_selected));
                tianchong.setTextColor(getResources().getColor(R.color.text_un_selected));
            } else if (id == R.id.juzhong) {
                mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
                morenquanping.setTextColor(getResources().getColor(R.color.text_un_selected));
                shiliubijiu.setTextColor(getResources().getColor(R.color.text_un_selected));
                sibisan.setTextColor(getResources().getColor(R.color.text_un_selected));
                yuanshidaxiao.setTextColor(getResources().getColor(R.color.text_un_selected));
                juzhong.setTextColor(getResources().getColor(R.color.text_selected));
                tianchong.setTextColor(getResources().getColor(R.color.text_un_selected));
            } else if (id == R.id.tianchong) {
                mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_MATCH_PARENT);
                morenquanping.setTextColor(getResources().getColor(R.color.text_un_selected));
                shiliubijiu.setTextColor(getResources().getColor(R.color.text_un_selected));
                sibisan.setTextColor(getResources().getColor(R.color.text_un_selected));
                yuanshidaxiao.setTextColor(getResources().getColor(R.color.text_un_selected));
                juzhong.setTextColor(getResources().getColor(R.color.text_un_selected));
                tianchong.setTextColor(getResources().getColor(R.color.text_selected));
            }
        }
    };
    StandardVideoController.OnItemClickedListener xuanJiListener = new StandardVideoController.OnItemClickedListener() {
        @Override
        public void clicked(String url, String ji) {
            // Unlike onNextJi, this path does not call configPlayList; it releases, re-sets the
            // URL and restarts with the same controller.
            if (url==null) return;
            nowMvtitle=mvtitle+ji;
            nowMvUlr=url;
            mVideoView.release();
            mVideoView.setUrl(nowMvUlr);
            bfurl=url;
            controller.setTitle(nowMvtitle);
            mVideoView.setVideoController(controller);
            mVideoView.start();
        }
    };

    /**
     * Reports the chosen speed option by position; beisulistener maps it to a rate.
     */
    public interface  OncheckListener {
        public void onChecked(int index);
    }

    @Override
    protected int getTitleResId() {
        return 1;
    }

    /**
     * Runs on the worker thread started by onJietu. It writes a JPEG at quality 100 to
     * MoviePic/down under external storage, named by the current millisecond count.
     */
    private void saveBitmap(Bitmap bitmap) {
        long msTime = System.currentTimeMillis();
        String xmldir= Environment.getExternalStorageDirectory()+"/MoviePic";
        File xmlPath=new File(xmldir);
        if(!xmlPath.exists()){//如果文件夹不存在
            xmlPath.mkdirs();
        }
        String propath=Environment.getExternalStorageDirectory()+"/MoviePic/down";
        File newpath=new File(propath);
        if (!newpath.exists()){
            newpath.mkdirs();
        }
        File f = new File(newpath, msTime+".jpg");
        // what=1 carries the saved path and what=2 signals failure. Sending the message lets
        // xhandler show the Toast on its own thread instead of this worker thread.
        Message message=new Message();
        try {
            FileOutputStream fOut = new FileOutputStream(f);
//写入
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();


            message.what=1;
            message.obj=f.getPath();

            xhandler.sendMessage(message);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            message.what=2;
            xhandler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
            message.what=2;
            xhandler.sendMessage(message);

        }
//把得到的图片插入到系统中
        try {
            // Runs even when the write above failed; a failure here is only logged. The broadcast
            // after it asks the media scanner to index the file.
            MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), msTime+".jpg", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + f.getPath()));
        sendBroadcast(intent);
    }

    /**
     * Created together with the activity, so it runs messages on the looper of that thread.
     */
    private Handler xhandler=new Handler(){
        public  void  handleMessage(Message msg){

            switch (msg.what){
                case 1:
                    Toast.makeText(PlayerActivity.this, "ok截图保存在->\n"+msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(PlayerActivity.this, "截图失败,请检查是否有权限", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Asks only on API 23 and later. If either storage permission is missing, it requests storage
     * and location permissions together with code 102 and returns without waiting for the answer.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean checkSelfPermission = true;

            if (getApplication().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                checkSelfPermission = false;

            }
            if (getApplication().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                checkSelfPermission = false;

            }
            if (!checkSelfPermission) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            }
        }
    }

}
