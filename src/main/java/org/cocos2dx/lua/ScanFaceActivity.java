/*
 * Hosts a full-screen camera screen that either registers a face or scans one, then hands the
 * outcome back to the caller through setResult. onCreate reads the mode and server addresses from
 * the launching Intent, builds a RecordController over an E30ContainerView, and starts a register
 * (scanType 0) or a scan. The register and scan callbacks query the server on background threads.
 * Every UI effect they cause goes through the static m_handler, so it runs on the main thread. The
 * static scanmonid and the instance scanresult are filled by those threads and copied into the
 * result bundle when a photo is taken; onCreate clears both first.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorviria.e30_func.app.E30Grammar;
import com.dorviria.e30_func.controller.RecordController;
import com.dorviria.e30_func.listener.IRegisterCallback;
import com.dorviria.e30_func.listener.IRegisterSucCallback;
import com.dorviria.e30_func.listener.IScannerCallback;
import com.dorviria.e30_func.utils.E30FileUtil;
import com.dorviria.e30_func.widget.E30ContainerView;
import com.dorviria.scan.net.bean.Face;
import com.dorviria.scan.net.bean.People;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanFaceActivity extends Activity {
    /**
     * Message codes for m_handler; each case in handleMessage matches one of these values, so a
     * new action needs both a code and a case.
     */
    public static final int Msg_stopRegister = 1;

    public static final int Msg_takePhoto = 2;

    public static final int Msg_startScan = 3;

    public static final int Msg_makeToast = 4;

    public static final int Msg_showProgess = 5;

    public static final int Msg_showPet = 6;

    /**
     * Static so the callbacks and helper methods can post to it; it is null until the first
     * onCreate assigns it.
     */
    public static Handler m_handler = null;


    /**
     * Set in onCreate and cleared in onDestroy; the progress dialog case uses it as its context.
     */
    public static ScanFaceActivity s_instance;
    /**
     * Incremented once per onCreate and once per successful scan callback.
     */
    public static int scanIdx=0;
    /**
     * Monster id from the latest server reply, kept as text; reset to empty in onCreate and
     * written by the register and scan threads.
     */
    public static String scanmonid ="";

    /**
     * Raw body of the last successful scan lookup, passed back as "scanresult" with the photo.
     */
    private String scanresult="";
    /**
     * Filled from Intent extras: plid goes into every lookup, httpurl is the lookup server base,
     * and cdnurl and cdnurl2 are the two bases given to the model download; plid is 0 when the
     * extra is absent.
     */
    private int plid;
    private String httpurl;
    private String cdnurl;
    private String cdnurl2;

    /**
     * 0 means register mode with the front camera as default; any other value means scan mode
     * without it.
     */
    private int scanType = 0;
    private E30ContainerView containerView;
    private RecordController recordController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // E30Grammar gets the application context and the package name before super.onCreate and
        // before any RecordController is built.
        E30Grammar.init(getApplicationContext());
        E30Grammar.setPackageName(Utility.getPackageName(AppActivity.getInstance()));
        super.onCreate(savedInstanceState);
        hideVirtualButton();


        // Publish this instance and clear the shared results, so values from an earlier run can't
        // end up in this run's result bundle.
        s_instance = this;
        scanIdx++;
        scanresult="";
        scanmonid ="";
        containerView = new E30ContainerView(this);
        setContentView(containerView);
        // scanType is stored before init() builds the controller, whose frontCameraDefault reads
        // it.
        int type = getIntent().getIntExtra("scanType", 0);
        scanType = type;
        init();

        plid = getIntent().getIntExtra("plid", 0);
        httpurl = getIntent().getStringExtra("url");
        cdnurl = getIntent().getStringExtra("cdnurl");
        cdnurl2 = getIntent().getStringExtra("cdnurl2");

        // The no-argument Handler binds to the looper of the creating thread, here the main
        // thread, so every case below runs on the UI thread. It is made before the register or
        // scan starts, so their callbacks always find it.
        m_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Registration produced a monster id: stop registering and return the monId
                    // and personId from the message bundle to the caller with result code 0.
                    case Msg_stopRegister: {
                        recordController.stopRegister();
                        Bundle data = msg.getData();
                        Intent intent = new Intent();
                        intent.putExtras(data);
                        setResult(0, intent);
                        finish();
                    }
                    break;
                    // A photo was taken: stop scanning and return the photo path, the face box and
                    // the shared scan results with result code 0, the same code as the register
                    // case, so the caller tells the two apart by their extras.
                    case Msg_takePhoto: {
                        recordController.stopScan();
                        Bundle data = msg.getData();
                        Intent intentP = new Intent();
                        intentP.putExtras(data);
                        setResult(0, intentP);
                        finish();
                    }
                    break;
                    // Restarts scanning with the same mode string and callback that onCreate uses.
                    case Msg_startScan: {
                        recordController.startScan("INDEPENDENT_E30",scanCallback);//扫码
                    }
                    break;
                    case Msg_makeToast: {
                        // Builds a long custom toast from the my_toast layout, resolving the
                        // layout and its textView1 by name at run time, and shows it offset 350 px
                        // up from the bottom.
                        String txt = msg.getData().getString("text");

                        Toast mytoast = new Toast(getApplicationContext());
                        mytoast.setDuration(Toast.LENGTH_LONG);
                        View layout = LayoutInflater.from(getApplicationContext()).inflate(Utility.getResIdByName(AppActivity.getInstance(), "layout", "my_toast"), null);
                        TextView text = layout.findViewById(Utility.getResIdByName(AppActivity.getInstance(), "id", "textView1"));
                        text.setText(txt);
                        text.setTextSize(16);
                        text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        text.setTextColor(Color.DKGRAY);
                        mytoast.setView(layout);

                        mytoast.setGravity(Gravity.BOTTOM,0,350);
                        mytoast.show();
                    }
                    break;
                    case Msg_showProgess: {
                        // Shows a cancelable progress dialog owned by s_instance; the handler
                        // keeps no reference to it.
                        ProgressDialog progressDialog = new ProgressDialog(s_instance);
                        // 设置进度条的标题信息
                        progressDialog.setTitle("这是一个 progressDialog");
                        // 设置进度条的提示信息
                        progressDialog.setMessage("正在加载中，请稍等......");
                        // 设置对话框能用“取消”按钮关闭

                        progressDialog.setCancelable(true);
                        progressDialog.show();
                    }
                    break;
                    case Msg_showPet: {
                        // Passes the model path from showPet or onGetModelRes to the controller on
                        // the main thread.
                        String path = msg.getData().getString("text");
                        recordController.loadPet(path);
                    }
                    break;
                }
            }
        };

        String personId = getIntent().getStringExtra("personId");

        // scanType 0 registers a new face; any other value starts a face scan.
        if (type == 0) {
            recordController.startRegister("INDEPENDENT_E30", "INDEPENDENT_E30",registerCallback);//注册
        } else {
            if("-1".equals(personId))
            {
                recordController.startScan("INDEPENDENT_E30",scanCallback);//扫码
            }
            else
            {
                recordController.startScan("INDEPENDENT_E30",scanCallback);//扫码
            }
        }
    }

    /**
     * Builds the RecordController as an anonymous subclass that supplies the camera choice, file
     * paths and photo hook, then runs its onCreate; containerView and scanType must already be
     * set.
     */
    private void init() {
        recordController = new RecordController(this, containerView) {
            @Override
            protected boolean frontCameraDefault() {
                // The front camera is the default only in register mode.
                if (scanType == 0) {
                    return true;
                }
                return false;
            }

            @Override
            public String recordPath() {
                // A millisecond timestamp gives each recording a distinct name; null is returned
                // when no file can be generated.
                String name = "scanface" + System.currentTimeMillis();
                File file = E30FileUtil.generateVideoFile(name);
                if (file == null) return null;
                else return file.getAbsolutePath();
            }

            @Override
            public String takePhotoPath()
            {
                // Every call yields the same file name in the Cocos2d-x writable path, not a
                // per-shot name.
                String photoPath = Cocos2dxHelper.getCocos2dxWritablePath()
                        + File.separator
                        + "scanfacephoto.jpg";//这不是缓存目录

                Log.e("lkm", "lkm photoPath=" + photoPath);
                return photoPath;
            }

            @Override
            public void onTakePhoto(String path,float[] floats)
            {
                Log.e("arscan", "lkm takePhoto path=" + path);
                // Posts Msg_takePhoto, so stopping the scan and finishing the activity happen in
                // handleMessage on the main thread.
                Message msg = new Message();
                msg.what = Msg_takePhoto;
                Bundle data = new Bundle();
                data.putString("photoPath", path);
                // The face box defaults to zeros, and floats is read as x, y, width, height in
                // that order. Extra entries are ignored and a short array leaves the rest at 0.
                // For example, {10, 20} gives x=10, y=20, width=0, height=0.
                float x=0;
                float y=0;
                float width=0;
                float height=0;
                if(floats!=null)
                {
                    for(int i=0;i<floats.length;i++)
                    {
                        switch (i)
                        {
                            case 0:
                                x=floats[i];
                                break;
                            case 1:
                                y=floats[i];
                                break;
                            case 2:
                                width=floats[i];
                                break;
                            case 3:
                                height=floats[i];
                                break;
                        }
                    }
                }
                data.putFloat("x",x);
                data.putFloat("y",y);
                data.putFloat("width",width);
                data.putFloat("height",height);
                // The scan results are copied at this moment, so a lookup still running when the
                // photo arrives isn't included.
                data.putString("scanresult",scanresult);
                data.putString("scanmonid",scanmonid);
                msg.setData(data);
                m_handler.sendMessage(msg);
            }
        };
        recordController.onCreate();
    }

    /**
     * The server lookup runs on a new thread because Android forbids network access on the main
     * thread; the result returns through m_handler.
     */
    private IRegisterCallback registerCallback = new IRegisterCallback() {
        @Override
        public void onSucess(final String personId, final int petId) {
            new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        // GET to face_ar_mon.php with the person id and plid, with 5 s connect and
                        // read timeouts.
                        URL url = new URL(httpurl+"/app/face_ar_mon.php?personid="+personId+"&plid="+plid);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        // An explicit Accept-Encoding header stops HttpURLConnection from adding
                        // its own gzip request, so the body arrives as sent.
                        conn.setRequestProperty("Accept-Encoding", "");
                        conn.connect();
                        int status = conn.getResponseCode();
                        if(status==HttpURLConnection.HTTP_OK)
                        {
                            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            StringBuilder sb = new StringBuilder();
                            String line;
                            // Lines are rejoined with \n; the JSON parse doesn't depend on the
                            // line breaks.
                            while ((line = br.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                            br.close();
                            JSONObject root = new JSONObject(sb.toString());
                            // A reply with no "data" object shows an error toast; a "data" without
                            // an int mon_id throws JSONException, which is only printed.
                            JSONObject data = root.optJSONObject("data");
                            if(data!=null)
                            {
                                // mon_id goes both into the result bundle and into scanmonid.
                                String monId = String.valueOf(data.getInt("mon_id"));
                                scanmonid = String.valueOf(data.getInt("mon_id"));

                                Message msg = new Message();
                                msg.what = Msg_stopRegister;
                                Bundle bundle = new Bundle();
                                bundle.putString("monId", monId);
                                bundle.putString("personId", personId);
                                msg.setData(bundle);
                                m_handler.sendMessage(msg);
                            }
                            else
                            {
                                showToast("获取数码宝贝信息错误");
                            }
                        }
                        else
                        {
                            showToast("获取数码宝贝信息失败");
                            Log.e("lkm", "lkm registerCallback status="+ status);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        @Override
        public void onFailed() {
            // Only a toast and a log line; the activity stays open.
            showToast("脸部信息注册失败");
            Log.e("arscan", "setRegisterCallback onFailed lkm");
        }
    };

    /**
     * Handles scan results from the first face and its first person: it clears the pet when no one
     * is recognised, and otherwise looks up the monster and starts downloading its model.
     */
    private IScannerCallback scanCallback=new IScannerCallback() {
        @Override
        public void onSucess(List<Face> facelist) {
            Log.e("arscan", "setScannerCallback onSucess lkm");
            scanIdx++;
            // A null face list means nothing to show, so the pet is cleared.
            if (facelist == null) {
                recordController.loadPet(null);
            } else {
                // The first face has no people: show a toast and clear the pet.
                if (facelist.get(0).getPeoples() == null || facelist.get(0).getPeoples().isEmpty()) {
                    showToast("未识别脸部信息");
                    Log.e("lkm", "lkm no personId found lkm");
                    recordController.loadPet(null);
                }
                else
                {
                    final String personId=facelist.get(0).getPeoples().get(0).getPersonId();
                    // An empty person id is treated as no one scanned.
                    if(personId.equals(""))
                    {
                        Log.e("lkm", "lkm personId == blank");
                        recordController.loadPet(null);//没扫到人
                    }
                    else
                    {
                        for (People obj:facelist.get(0).getPeoples() ) {
                            Log.e("lkm", "lkm getPersonId = " + obj.getPersonId());
                        }

                        // Same lookup as registration, but the whole body is kept in scanresult
                        // and a model archive download follows.
                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    URL url = new URL(httpurl+"/app/face_ar_mon.php?personid="+personId+"&plid="+plid);
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    conn.setConnectTimeout(5000);
                                    conn.setReadTimeout(5000);
                                    conn.setRequestProperty("Accept-Encoding", "");
                                    conn.connect();
                                    int status = conn.getResponseCode();
                                    if(status==HttpURLConnection.HTTP_OK)
                                    {
                                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                        StringBuilder sb = new StringBuilder();
                                        String line;
                                        while ((line = br.readLine()) != null) {
                                            sb.append(line + "\n");
                                        }
                                        br.close();
                                        scanresult=sb.toString();
                                        JSONObject root = new JSONObject(sb.toString());
                                        JSONObject data = root.optJSONObject("data");
                                        if(data!=null)
                                        {
                                            // mon_model_id picks the archive: for "12", the
                                            // sources are cdnurl+"/scanface/chr12.zip" and
                                            // cdnurl2+"/scanface/chr12.zip", unpacked under
                                            // scanfaceres in the writable path with the name
                                            // "chr12".
                                            String mon_model_id = data.getString("mon_model_id");
                                            scanmonid = String.valueOf(data.getInt("mon_id"));
                                            showToast("开始传送数码宝贝...");
                                            DownLoadAndUnzip task = new DownLoadAndUnzip(cdnurl+"/scanface/chr" + mon_model_id + ".zip",
                                                    cdnurl2+"/scanface/chr" + mon_model_id + ".zip",
                                                    Cocos2dxHelper.getCocos2dxWritablePath()+File.separator+"scanfaceres", "chr" + mon_model_id);
                                            task.execute();
                                        }
                                        else
                                        {
                                            showToast("查询数码宝贝信息错误");
                                        }
                                    }
                                    else
                                    {
                                        showToast("查询数码宝贝信息失败");
                                        Log.e("lkm", "lkm scanCallback status="+ status);
                                    }
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        }

        @Override
        public void onFailed() {
            showToast("脸部信息扫描失败");
            Log.e("arscan", "lkm setScannerCallback onFailed lkm");
        }
    };

    /**
     * Posts Msg_startScan on confirmed registration, so scanning restarts on the main thread.
     */
    private IRegisterSucCallback registerSucCallback = new IRegisterSucCallback() {
        @Override
        public void onSucess() {
            Log.e("arscan", "lkm recordController.registerSuc onSucess lkm");

            Message msg = new Message();
            msg.what = Msg_startScan;
            m_handler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Log.e("arscan", "lkm recordController.registerSuc onFailed lkm");
        }
    };

    @Override
    protected void onPause() {
        // Zero animations suppress the transition; the preview surface is hidden while paused and
        // shown again in onResume.
        overridePendingTransition(0, 0);
        super.onPause();
        recordController.onPause();
        if (containerView.getPreviewSurface() != null)
            containerView.getPreviewSurface().setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The immersive flags are applied again on each resume because the system can clear them
        // while the activity is away.
        hideVirtualButton();
        recordController.onResume();
        if (containerView.getPreviewSurface() != null)
            containerView.getPreviewSurface().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        recordController.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordController.onDestroy();
        // Clears the static reference so it no longer points at the destroyed activity.
        s_instance=null;
    }

    /**
     * Entry point for a finished model download: it forwards the path through m_handler so loadPet
     * runs on the main thread.
     */
    public void onGetModelRes(String path) {
        showPet(path);
    }

    public void hideVirtualButton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // for new api versions.
            View decorView = getWindow().getDecorView();
            // Immersive sticky full screen: hides the status and navigation bars and lays content
            // under them, and a swipe shows the bars only briefly; the KITKAT check is there
            // because IMMERSIVE_STICKY starts at API 19.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    /**
     * Can be called from the lookup threads because it only posts to m_handler; the toast itself
     * is built in handleMessage.
     */
    public void showToast(String text) {
        Message msg = new Message();
        msg.what = Msg_makeToast;
        Bundle data = new Bundle();
        data.putString("text", text);
        msg.setData(data);
        m_handler.sendMessage(msg);
    }

    public void showProgess() {
        Message msg = new Message();
        msg.what = Msg_showProgess;
        m_handler.sendMessage(msg);
    }
     public void showPet(String text) {
         Message msg = new Message();
         msg.what = Msg_showPet;
         Bundle data = new Bundle();
         data.putString("text", text);
         msg.setData(data);
         m_handler.sendMessage(msg);
    }
}
