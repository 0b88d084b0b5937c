/*
 * Searches several remote lines for titles matching a keyword, shows the results in a two-column
 * grid, and keeps a local history of past keywords. At start a background thread loads a JSON
 * config of lines into zyzConfigInfo, and searches are refused until it is set. Each search starts
 * one thread per line: the list response is regex-scanned for ids, which go through the handler as
 * message 1 to a second fetch of details by those ids. Parsed entries are appended to the shared
 * movieInfos on the main thread, and message 2 then rebuilds the adapter. Keywords are stored
 * through SearchKeyDao and shown in a FlowLayout, where tapping one runs the search again.
 */
package com.sx.sxmvapp.search;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.sx.comon.util.OkhttpGetUtil;
import com.sx.comon.util.Params;
import com.sx.comon.util.ToastUtil;
import com.sx.downlib.db.SearchKeyDao;
import com.sx.downlib.domain.SearchHistory;
import com.sx.sxmvapp.Adapter.SearchAdapter;
import com.sx.sxmvapp.R;
import com.sx.sxmvapp.view.FlowLayout;
import com.sx.sxmvapp.view.LoadingDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMovieActivity extends AppCompatActivity {
    private RecyclerView searchrv;
    /**
     * Results from all lines, appended only on the main thread and handed to each new adapter.
     */
    private List<SechMovInfo> movieInfos=new ArrayList<>();
    private OkhttpGetUtil okget=new OkhttpGetUtil();
    private SearchAdapter adapter;
    /**
     * Written by the config thread and stays null until that fetch parses; doSearch returns early
     * while it is null.
     */
    private ZyzConfigInfo zyzConfigInfo;
    private Dialog dialog;
    private EditText etSearch;
    private TextView clearHistory,searchNow,listTitle;
    private FlowLayout flKeyword;
    /**
     * Mirrors the search box text through the TextWatcher; the IME search action and the search
     * button both search with it.
     */
    private String keyword;
    private RelativeLayout root;
    private Button clearEt;
    /**
     * Created lazily by refreshSearchHistory or initSearchHistory; initSearchHistory runs in
     * intview, so it is set before the clear-history action can use it.
     */
    private SearchKeyDao dao;
    private List historyList;
    /**
     * Background threads post their results here so the views are updated on the main thread.
     * Codes: 1 means ids were found (arg1 is the line index, obj the comma-joined ids), 2 means
     * details were parsed or a line found none, 3 means the config has loaded.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // The ids of one line lead to a second request for that line's details.
                    loadMovieDate(msg.arg1,msg.obj.toString());
                    break;
                case 2:
                    // The dialog closes when the first line reports, so slower lines keep
                    // appending and rebuilding the grid after it is gone.
                    if(dialog!=null)dialog.dismiss();
                    loadData();
                    break;
                case 3:
                    if(dialog!=null)dialog.dismiss();
                    ToastUtil.show(SearchMovieActivity.this,"初始化完成,可以搜索啦~");
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_movie);
        intview();
        // The loading dialog opened in intview stays up until message 3 arrives or the config fails.
        getData(Params.SEARCH_ZYZCONFIG,0,"",0);
    }

    //获取聚合资源站配置文件信息
    private void getData(String gurl,int typ,String wd,int xlnum){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // typ 0 fetches the config from gurl; any other value searches line xlnum for
                    // wd and ignores gurl.
                    if(typ==0){
                        byte[] bs=okget.Okget(gurl);
                        Gson gson=new Gson();
                        String s=new String(bs, StandardCharsets.UTF_8);
                        zyzConfigInfo= gson.fromJson(s,ZyzConfigInfo.class);
                        Message message=new Message();
                        message.what=3;
                        handler.sendMessage(message);
                    }else {
                        // List query: the line's base URL plus ac=list and the URL-encoded
                        // keyword.
                        byte[] bs=okget.Okget(zyzConfigInfo.getData().get(xlnum).getXL_BaseUrl()+"?ac=list&wd="+ URLEncoder.encode(wd));
                        String s=new String(bs,StandardCharsets.UTF_8);
                        // Captures the numeric id of each entry whose id, tid and CDATA name
                        // appear in this order; the name group is not used.
                        Matcher matcher = Pattern.compile("<id>(\\d+)</id><tid>\\d+</tid><name><\\!\\[CDATA\\[(.*?)\\]\\]>").matcher(s);
                        String ids = null;
                        while (matcher.find()) {
                            // Ids are joined with commas, so ids 12 and 34 become "12,34", which
                            // loadMovieDate sends as the ids parameter.
                            if (ids == null) ids = matcher.group(1);
                            else ids += "," + matcher.group(1);
                        }
                        // No match on this line adds nothing; message 2 still closes the loading dialog.
                        if (ids == null) { handler.sendEmptyMessage(2); return; }
                        Message message=new Message();
                        message.what=1;
                        message.arg1=xlnum;
                        message.obj=ids;
                        handler.sendMessage(message);
                    }
                }catch (Exception e){
                    // A failed config or line still closes the loading dialog.
                    handler.post(() -> dialog.dismiss());
                    ToastUtil.show(SearchMovieActivity.this,"搜索线路初始化失败...");
                }
            }
        }).start();
    }

    //获取站内的资源
    private void loadMovieDate(int xlnum,String ids){
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bs;
                try {
                    // The detail request uses the line's own ac value together with the
                    // comma-joined ids.
                    bs=okget.Okget(zyzConfigInfo.getData().get(xlnum).getXL_BaseUrl()+"?ac="+zyzConfigInfo.getData().get(xlnum).getXL_AC()+"&ids="+ids);
                }catch (Exception e){
                    // A line whose details fail adds nothing; message 2 still closes the loading dialog.
                    handler.sendEmptyMessage(2);
                    return;
                }
                String s=new String(bs,StandardCharsets.UTF_8);
                List<SechMovInfo> found=new ArrayList<>();
                // Each match yields one title, taking name, pic, area, numeric year, note and the
                // first dd CDATA as play URLs; entries lacking any of these elements in this order
                // yield no match.
                Matcher matcher = Pattern.compile("<name><!\\[CDATA\\[(.*?)\\]\\]></name>.*?<pic>(.*?)</pic>.*?<area>(.*?)</area><year>(\\d+)</year>.*?<note><!\\[CDATA\\[(.*?)\\]\\]></note>.*?<dd flag=\".*?\"><!\\[CDATA\\[(.*?)\\]\\]>").matcher(s);
                while (matcher.find()){
                    SechMovInfo info=new SechMovInfo();
                    info.setName(matcher.group(1));
                    info.setFm(matcher.group(2));
                    info.setDiqu(matcher.group(3));
                    info.setYear(matcher.group(4));
                    info.setRemark(matcher.group(5));
                    info.setUrls(matcher.group(6));
                    // The line index travels with each item, so the item records which configured
                    // line it came from.
                    info.setXlnum(xlnum);
                    found.add(info);
                }
                // Every line appends to the same list, so the results of all lines add up; it is
                // changed on the main thread, where the adapter reads it, before message 2.
                handler.post(() -> movieInfos.addAll(found));
                if(movieInfos==null)return;
                Message message=new Message();
                message.what=2;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Runs once per line that returns details or finds none, each time building a new adapter
     * over the whole list.
     */
    private void loadData(){
        adapter=new SearchAdapter(SearchMovieActivity.this,movieInfos);
        // Two columns per row.
        searchrv.setLayoutManager(new GridLayoutManager(SearchMovieActivity.this,2));
        searchrv.setAdapter(adapter);
        // Results replace the history views, and afterTextChanged brings them back once the box is
        // emptied.
        flKeyword.setVisibility(View.GONE);
        listTitle .setVisibility(View.GONE);
        clearHistory.setVisibility(View.GONE);
    }

    private void intview(){
        // One dialog is created and then reused for the config load and for every search.
        if(dialog==null)dialog= LoadingDialog.createLoadingDialog(SearchMovieActivity.this,"搜索线路初始化...");
        if(!dialog.isShowing())dialog.show();
        searchrv=findViewById(R.id.refresh_layout);
        etSearch=findViewById(R.id.et_search);
        flKeyword=findViewById(R.id.tv_history);
        listTitle=findViewById(R.id.list_hisTitle);
        clearHistory=findViewById(R.id.clear_history);
        searchNow=findViewById(R.id.search_now);
        clearEt=findViewById(R.id.clear_et);
        root=findViewById(R.id.rv_serachroot);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString();
                if (TextUtils.isEmpty(keyword)) {
                    flKeyword.setVisibility(View.VISIBLE);
                    listTitle.setVisibility(View.VISIBLE);
                    clearHistory.setVisibility(View.VISIBLE);
                    // Emptying the box also clears the shown results through the adapter.
                    if(adapter!=null)adapter.clear();
                }
            }
        });

        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Only the IME search action starts a search; returning false for other actions leaves
            // them to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch(keyword);
                return true;
            }
            return false;
        });

        clearHistory.setOnClickListener(v -> {
            clearEtFocus();
            Snackbar.make(root, "清除所有搜索记录？", Snackbar.LENGTH_LONG)
                    .setAction("确定", v1 -> {
                        // Deletes every stored keyword, then reloads the flow layout from the now
                        // empty table.
                        dao.deleteAll();
                        initSearchHistory();
                    })
                    .show();
        });

        searchNow.setOnClickListener(v -> {
            doSearch(keyword);
        });

        // Setting empty text fires afterTextChanged, which restores the history views.
        clearEt.setOnClickListener(v -> etSearch.setText(""));
        initSearchHistory();
        // Params.isNight selects the dark background.
        if(Params.isNight){root.setBackground(getResources().getDrawable(R.drawable.back_isnight_down));}
    }

    private void doSearch(String keyword) {
        if (dialog == null)
            dialog = LoadingDialog.createLoadingDialog(SearchMovieActivity.this, "正在加载中...");
        // The dialog is shown before the checks, so each early return below dismisses it.
        if (!dialog.isShowing()) dialog.show();
        if(zyzConfigInfo==null){
            dialog.dismiss();
            ToastUtil.show(SearchMovieActivity.this,"搜索线路初始中.请稍等");
            return;
        }
        if (!TextUtils.isEmpty(keyword)) {
            if(adapter!=null)adapter.clear();
            for (int i=0;i<zyzConfigInfo.getData().size();i++){
                // The line named 聚合资源 is skipped; every other line gets its own thread, identified
                // by its index i.
                if(zyzConfigInfo.getData().get(i).getXL_Name().equals("聚合资源"))continue;
                getData("",1,keyword,i);
            }

            // The keyword is saved as soon as the threads start, whatever they later return.
            refreshSearchHistory(keyword);
        } else { dialog.dismiss(); ToastUtil.show(SearchMovieActivity.this, "搜索内容不能为空"); }
    }

    private void refreshSearchHistory(String keyword) {
        if (dao == null) dao = SearchKeyDao.getInstance(this);
        // Looks up the keyword in the searchKeyWords column; if it is already stored nothing is
        // added, so repeated searches keep one entry.
        List<SearchHistory> list = dao.queryForFeilds("searchKeyWords", keyword);
        if (list != null && list.size() > 0) return;
        SearchHistory history = new SearchHistory();
        history.setAKewWords(keyword);
        dao.add(history);
        initSearchHistory();
    }

    private void clearEtFocus() {
        if (etSearch.isFocusable()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
    }

    private void initSearchHistory() {
        if (dao == null) dao = SearchKeyDao.getInstance(this);

        // Rebuilt from the DAO on each call, so the flow layout shows exactly the stored keywords.
        historyList = new ArrayList();
        List<SearchHistory> list = dao.queryAll();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                historyList.add(list.get(i).getAKewWords());
            }
        }
        // Tapping a keyword searches with it and then writes it into the box; the non-empty text
        // updates the keyword field without resetting the results.
        flKeyword.setViews(historyList, keyword -> {
            doSearch(keyword);
            etSearch.setText(keyword);
        });
    }
}
