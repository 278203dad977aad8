/*
 * Lets the user pick document files from device storage and returns the chosen paths to the
 * calling screen. doBusiness queries the media store in the background for PDF and OFD files (and,
 * below Android 11, scans a few fixed download folders), then removes duplicate paths, sorts
 * newest first and shows the list; the radio tabs rerun the query for other types through getData.
 * The lists are fields shared by the background tasks and the UI callbacks, and every load appends
 * to them, so each load removes duplicates by path. Checked flags live on the model objects, so
 * the confirm button reads them from pdfData whichever list the adapter shows, and a folder popup
 * switches the adapter between pdfData, wxData and qqData.
 */
package com.nornenix.common.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nornenix.common.R;
import com.nornenix.common.adapter.SiitAdapterFileSelector;
import com.nornenix.common.adapter.SiitFoldersAdapter;
import com.nornenix.common.model.AttachmentsModel;
import com.nornenix.common.tools.Observer.SiitSDKObServernotice;
import com.nornenix.common.tools.PLog;
import com.nornenix.common.tools.RxFileTool;
import com.nornenix.common.tools.task.Task;
import com.nornenix.common.tools.task.TaskScheduler;
import com.siitImgSel.bean.Folder;
import com.siitImgSel.common.BaseRVAdapter;
import com.siitImgSel.common.OnFolderChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiitActivityFileSelector extends SiitBaseActivity {

    private SiitAdapterFileSelector adapter;
    private SiitFoldersAdapter folderListAdapter;
    private RecyclerView mRecyclerView;
    private ListPopupWindow folderPopupWindow;
    private View rlBottom;
    private Button btnSelsct;
    private RadioGroup radioGroup;
    private RadioButton rbPdf, rbWord, rbExcel, rbOfd;
    private EditText search_et;
    private ImageButton search_ib;
    /**
     * Per-type results, filled by getDocumentData according to its type number: 1 fills wordData,
     * 2 xlsData, 3 pptData and 4 pdfData.
     */
    private List<AttachmentsModel> wordData = new ArrayList<>();
    private List<AttachmentsModel> xlsData = new ArrayList<>();
    private List<AttachmentsModel> pptData = new ArrayList<>();
    private List<AttachmentsModel> pdfData = new ArrayList<>();
    /**
     * Filled only by getQWList, with the same model objects that it also adds to pdfData; they
     * back the second and third entries of the folder popup.
     */
    private List<AttachmentsModel> wxData = new ArrayList<>();
    private List<AttachmentsModel> qqData = new ArrayList<>();

    @Override
    public void bindLayout() {
        setContentView(R.layout.siit_activity_pdf);
    }

    @Override
    public void initView() {
        mRecyclerView = findById(R.id.siit_ac_rv_pdf);
        rlBottom = findViewById(R.id.siit_rlBottom);
        btnSelsct = findById(R.id.siit_btnAlbumSelected);
        radioGroup = findById(R.id.siitac_rg_tab);
        rbPdf = findById(R.id.siitac_rb_pdf);
        rbWord = findById(R.id.siitac_rb_word);
        rbExcel = findById(R.id.siitac_rb_excel);
        search_et = findById(R.id.search_et);
        search_ib = findById(R.id.search_ib);
        rbOfd = findById(R.id.siitac_rb_ofd);
        headTitle.setText(getStr(R.string.siit_str_pdfselector));
        headTvRight.setText(getStr(R.string.confirm));
        headTvRight.setVisibility(View.VISIBLE);
        headTvRight.setOnClickListener(this);
        headBtnLeft.setOnClickListener(this);
        search_ib.setOnClickListener(this);
        btnSelsct.setOnClickListener(this);
        // The loading dialog stays up until the onSuccess of the first background load, in
        // doBusiness, dismisses it.
        showDialog(getStr(R.string.siit_loading));

        // The PDF tab reloads with type 4, Word with type 1 and Excel with type 2; the OFD tab
        // starts no load.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.siitac_rb_pdf) {
                    getData(4, pdfData);
                }
                if (checkedId == R.id.siitac_rb_word) {
                    getData(1, wordData);
                }
                if (checkedId == R.id.siitac_rb_excel) {
                    getData(2, xlsData);
                }
                if (checkedId == R.id.siitac_rb_ofd) {

                }
            }

        });
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering starts only once an adapter exists, that is after the first load has
                // shown data; it always filters pdfData by file name, and empty text restores the
                // full pdfData list.
                if (adapter != null) {
                    if (!s.toString().isEmpty()) {
                        setAdapter(search(s.toString(), pdfData));
                    } else {
                        setAdapter(pdfData);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PLog.i(requestCode + "HeHe", "Uri: " + resultCode);
        // For request code 10 the returned Uri is only logged.
        if (requestCode == 10) {
            if (data != null) {
                PLog.i("HeHe", "Uri: " + data.getData().toString());
            }

        }
    }

    @Override
    public void doBusiness(Context mContext) {
        TaskScheduler.execute(new Task<Void>() {
            @Override
            public Void doInBackground() throws InterruptedException {
                getDocumentData(4);

                return null;
            }

            @Override
            public void onSuccess(Void result) {
                dismissDialog();
                LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getAContext());
                mRecyclerView.setLayoutManager(mLinearLayoutManager);

                // The assignment inside the call replaces pdfData with a new list without
                // duplicate paths before sorting, so the field itself ends up holding the sorted
                // list that the confirm button reads.
                Collections.sort(pdfData = distinctBySet(pdfData), new TimeComparator());
                PLog.i(pdfData.size() + " --------- " + pdfData.size());
                setAdapter(pdfData);

                List<Folder> folders = new ArrayList<>();
                // The loop bound is 1, so only the index 0 entry, counting all PDF results, is
                // built here.
                for (int i = 0; i < 1; i++) {
                    Folder folder = new Folder();
                    if (i == 0) {
                        folder.num = pdfData.size();
                        folder.name = "所有pdf";
                    } else if (i == 1) {
                        folder.name = "微信目录";
                        folder.num = wxData.size();
                    } else if (i == 2) {
                        folder.name = "QQ目录";
                        folder.num = qqData.size();
                    }
                    folders.add(folder);
                }
                // The folder popup and the bottom button's handler both use folderListAdapter, so
                // it has to exist before that button is pressed.
                folderListAdapter = new SiitFoldersAdapter(getAContext(), folders);
            }
        });

    }

    @Override
    public void widgetClick(View v) {
        // The id checks are independent ifs, so a click runs every branch whose id matches, and at
        // most one can match.
        if (v.getId() == R.id.head_btn_left) {
            hintKeyBoard();
            finish();
        }
        if (v.getId() == R.id.search_ib) {
            // Clearing the text already fires onTextChanged with empty input, which restores
            // pdfData; the following call rebuilds the adapter once more.
            search_et.setText("");
            setAdapter(pdfData);
        }
        if (v.getId() == R.id.head_tv_right) {
            // Only checked items of pdfData are returned; each one's path goes into resultMsg and
            // the item is also sent to the observer with code 3 before the launching intent is
            // returned with RESULT_OK.
            ArrayList<String> resultMsg = new ArrayList<>();
            for (int i = 0; i < pdfData.size(); i++) {
                if (pdfData.get(i).isChecked()) {
                    resultMsg.add(pdfData.get(i).getFilePath());
                    SiitSDKObServernotice.getInstance().notifyObserver(3, pdfData.get(i));
                }
            }
            Intent intentOne = getIntent();
            intentOne.putExtra("resultMsg", resultMsg);
            setResult(RESULT_OK, intentOne);
            hintKeyBoard();
            finish();
        }

        // Two thirds of the display width, divided first and then doubled with integers: a 1080
        // pixel width gives 1080 / 3 = 360, times 2 = 720. It is used as the popup's width and as
        // its height cap.
        int popupSize = getWindowManager().getDefaultDisplay().getWidth() / 3 * 2;
        if (v.getId() == R.id.siit_btnAlbumSelected) {
            // The popup is built on the first open and reused afterwards, so it keeps the
            // folderListAdapter that existed at that moment.
            if (folderPopupWindow == null) {
                createPopupFolderList(popupSize, popupSize);
            }

            if (folderPopupWindow.isShowing()) {
                folderPopupWindow.dismiss();
            } else {
                folderPopupWindow.show();
                if (folderPopupWindow.getListView() != null) {
                    folderPopupWindow.getListView().setDivider(
                            new ColorDrawable(ContextCompat.getColor(this, R.color.bottom_bg)));
                }
                int index = folderListAdapter.getSelectIndex();
                // Scrolls so that the entry just above the selected one is at the top, which keeps
                // the selection visible below it: index 2 becomes 1, while 0 stays 0.
                index = index == 0 ? index : index - 1;
                folderPopupWindow.getListView().setSelection(index);

                // The listener removes itself on its first call, through the old method name below
                // Jelly Bean, so it runs once per opening; if the list measured taller than
                // popupSize, the height is capped and show() is called again to apply it.
                folderPopupWindow.getListView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            folderPopupWindow.getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            folderPopupWindow.getListView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        if (folderPopupWindow.getListView().getMeasuredHeight() > popupSize) {
                            folderPopupWindow.setHeight(popupSize);
                            folderPopupWindow.show();
                        }
                    }
                });

                // Dims the activity window while the popup is open; the popup's dismiss listener
                // sets it back to 1.
                setBackgroundAlpha(0.6f);
            }
        }
    }

    /**
     * Loads one document type in the background, then on the main thread removes duplicates from
     * the given list, rebuilds the adapter on a copy of it and rebuilds the folder list; the
     * caller passes the field that matches the type.
     */
    private void getData(int type, List<AttachmentsModel> list) {
        TaskScheduler.execute(new Task<Void>() {
            @Override
            public Void doInBackground() throws InterruptedException {
                getDocumentData(type);

                return null;
            }

            @Override
            public void onSuccess(Void result) {
                dismissDialog();
                LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getAContext());
                mRecyclerView.setLayoutManager(mLinearLayoutManager);
                // Each load adds every file again; as in doBusiness, the first item of each path
                // stays, so a file shows once and keeps its check mark.
                List<AttachmentsModel> distinct = distinctBySet(list);
                // The list is refilled in place rather than reassigned, because list is the
                // caller's field object; a new list would leave the field still holding the
                // duplicates.
                list.clear();
                list.addAll(distinct);
                wxData = distinctBySet(wxData);
                qqData = distinctBySet(qqData);
                // The adapter receives its own list object, but it holds the same model instances.
                // Toggling checked on a row's item therefore also shows in list.
                ArrayList shallowCopy = new ArrayList();
                shallowCopy.addAll(list);
                adapter = new SiitAdapterFileSelector(getAContext(), shallowCopy, R.layout.siit_adapter_folder_data_rv_item);
                mRecyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<AttachmentsModel>() {
                    @Override
                    public void onItemClick(View v, int position, AttachmentsModel item) {
                        // The row's own item, also when a folder has put other files in the
                        // adapter.
                        item.setChecked(!item.isChecked());
                        adapter.notifyItemChanged(position);

                    }
                });

                List<Folder> folders = new ArrayList<>();
                // Three entries, whose positions 0, 1 and 2 match the branches in the popup's
                // folder listener; entry 0 counts pdfData whatever type was loaded.
                for (int i = 0; i < 2 + 1; i++) {
                    Folder folder = new Folder();
                    if (i == 0) {
                        folder.num = pdfData.size();
                        folder.name = "所有文件";
                    } else if (i == 1) {
                        folder.name = "微信目录";
                        folder.num = wxData.size();
                    } else if (i == 2) {
                        folder.name = "QQ目录";
                        folder.num = qqData.size();
                    }
                    folders.add(folder);
                }
                folderListAdapter = new SiitFoldersAdapter(getAContext(), folders);
            }
        });

    }

    /*
  文档过滤的例子
  */
    public void getDocumentData(int type) {
        String FILE_SELECTION;
        String projection[] = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATA}; //要查询的列
        // Each type becomes a SQL selection on the file path's suffix; type 4 also drops files of
        // 100 bytes or less.
        switch (type) {
            case 1:
                FILE_SELECTION = "(_data LIKE '%.doc' or _data LIKE '%.docx')";
                break;
            case 2:
                FILE_SELECTION = "(_data LIKE '%.xls' or _data LIKE '%.xlsx')";
                break;
            case 3:
                FILE_SELECTION = "(_data LIKE '%.ppt' or _data LIKE '%.pptx')";
                break;
            case 4:
                FILE_SELECTION = "(_data LIKE '%.pdf' or _data LIKE '%.ofd') " +
                        "AND _size>100";
                break;
            default:
                FILE_SELECTION = "";
                break;
        }
        ContentResolver contentResolver = getContentResolver(); //获取内容解析者
        //Files表中的记录有不是文档的，比如有音乐，图片
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, FILE_SELECTION, null, null);
        // Android 11 以下额外扫描 QQ浏览器、微信、QQ 的下载目录
        // Only the PDF/OFD list (type 4) takes these folders' files.
        if (type == 4 && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Files with the pdf and ofd filters from this folder under the external storage root
            // go straight into pdfData.
            String qq = Environment.getExternalStorageDirectory().getPath() + "/QQBrowser";

            // Results are appended to pdfData, which is never cleared. A second call adds the same
            // files again, and that is why doBusiness and getData remove duplicates.
            List<AttachmentsModel> list1 = RxFileTool.listFilesInDirWithFilterAm(qq, "pdf");
            List<AttachmentsModel> list2 = RxFileTool.listFilesInDirWithFilterAm(qq, "ofd");

            pdfData.addAll(list1);
            pdfData.addAll(list2);

            //添加微信目录文件
            String wx = getExternalFilesDir("").getPath().split("com.nornenix.mobileoffice")[0] + "com.tencent.mm/MicroMsg/Download/";
            //添加QQ目录文件
            String qqq = getExternalFilesDir("").getPath().split("com.nornenix.mobileoffice")[0] + "com.tencent.mobileqq/Tencent/QQfile_recv/";

            // The same two folders are also tried with a different user segment in the storage
            // path, and each of the four paths is scanned only if it exists as a directory.
            String replace = wx.replace("/storage/emulated/0/Android/", "/storage/emulated/999/Android/");
            String replace2 = qqq.replace("/storage/emulated/0/Android/", "/storage/emulated/999/Android/");
            PLog.i(wx + "      ");

            if (RxFileTool.isDir(wx)) {
                getQWList(wx, ".pdf");
                getQWList(wx, ".ofd");

            }
            if (RxFileTool.isDir(qqq)) {
                getQWList(qqq, ".pdf");
                getQWList(qqq, ".ofd");

            }
            if (RxFileTool.isDir(replace)) {
                getQWList(replace, ".pdf");
                getQWList(replace, ".ofd");

            }
            if (RxFileTool.isDir(replace2)) {
                getQWList(replace2, ".pdf");
                getQWList(replace2, ".ofd");

            }
        }

        // The query can return null, in which case only the folder results are kept; otherwise
        // each row's path is turned into a model and appended to the list for its type, and rows
        // for a type outside 1 to 4 are dropped.
        if (cursor != null) {
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                AttachmentsModel file = RxFileTool.getFileInfoFromFile(new File(path));
                switch (type) {
                    case 1:
                        wordData.add(file);
                        break;
                    case 2:
                        xlsData.add(file);
                        break;
                    case 3:
                        pptData.add(file);
                        break;
                    case 4:
                        pdfData.add(file);
                        break;
                    default:
                        break;
                }


            }
            cursor.close(); //关闭数据
        }
    }

    /**
     * 根据路径过滤文件
     *
     * @param path   例如 /storage/emulated/0/Android/
     * @param suffix 例如 .txt .pdf .ofd
     */
    private void getQWList(String path, String suffix) {
        // GetAllFileName is given the folder and the suffix and returns the matching files as
        // models; an empty result adds nothing.
        ArrayList<AttachmentsModel> list = RxFileTool.GetAllFileName(path, suffix);
        // Results are added to pdfData whatever the suffix is, and to the WeChat or QQ folder the
        // path belongs to.
        if (list.size() > 0) {
            pdfData.addAll(list);
            (path.contains("com.tencent.mm") ? wxData : qqData).addAll(list);
        }

    }

    private void createPopupFolderList(int width, int height) {
        // A modal list anchored to the bottom bar, with the width passed in and its height
        // wrapping its content until the layout listener in widgetClick caps it.
        folderPopupWindow = new ListPopupWindow(this);
        folderPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#aaaaaa")));
        folderPopupWindow.setAdapter(folderListAdapter);
        folderPopupWindow.setContentWidth(width);
        folderPopupWindow.setWidth(width);
        folderPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        folderPopupWindow.setAnchorView(rlBottom);
        folderPopupWindow.setModal(true);
        // Picking a folder closes the popup, shows the folder's name on the bottom button and
        // hands the adapter the field list for that position: 0 pdfData, 1 wxData, 2 qqData.
        folderListAdapter.setOnFloderChangeListener(new OnFolderChangeListener() {
            @Override
            public void onChange(int position, Folder folder) {
                folderPopupWindow.dismiss();
                btnSelsct.setText(folder.name);
                PLog.i("size==" + pdfData.size());
                if (position == 0) {
                    adapter.setData(pdfData);
                } else if (position == 1) {
                    adapter.setData(wxData);
                } else if (position == 2) {
                    adapter.setData(qqData);

                }
            }
        });
        folderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window: 0.6 while the folder popup is open, 1 after it
     * closes.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * A raw Comparator that casts both arguments, so a list given to it must hold only
     * AttachmentsModel objects or the sort throws ClassCastException.
     */
    private class TimeComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {

            AttachmentsModel file0 = (AttachmentsModel) arg0;

            AttachmentsModel file1 = (AttachmentsModel) arg1;

            // Comparing file1 against file0 (not the reverse) gives descending time order, so the
            // most recent file comes first.
            return file1.getTime().compareTo(file0.getTime());

        }

    }

    /**
     * Kept in a field so the connection callback, created before the connection exists, can reach
     * it.
     */
    MediaScannerConnection mMediaScanner;

    /**
     * Asks the media scanner to index one file with the application/pdf type, so that later media
     * store queries in getDocumentData can find it; the connection is closed right after the scan
     * is requested.
     */
    public void refreshAlbum(String fileAbsolutePath) {
        mMediaScanner = new MediaScannerConnection(
                this,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        mMediaScanner.scanFile(fileAbsolutePath, "application/pdf");
                        mMediaScanner.disconnect();
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                }
        );
        // connect() comes after the field is assigned, because the callback reads mMediaScanner
        // once the connection is made.
        mMediaScanner.connect();
    }

    /**
     * Keeps the first item for each file path and preserves order in a new list; for example,
     * [a.pdf (first), b.pdf, a.pdf (second)] gives [a.pdf (first), b.pdf]. Items whose path is
     * null all count as one path, because HashSet accepts one null.
     */
    private <T extends AttachmentsModel> List<T> distinctBySet(List<T> list) {
        Set<String> cont = new HashSet<>();
        List<T> result = new ArrayList<>();
        for (T obj : list) {
            if (!cont.contains(obj.getFilePath())) {
                cont.add(obj.getFilePath());
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * Matches keyword as literal text, because Pattern.quote escapes it, anywhere in the file name
     * and ignoring case: "rep" finds "Report.pdf", and "a.b" matches only a real dot. The result
     * holds the same model objects in a new list.
     */
    public List<AttachmentsModel> search(String keyword, List<AttachmentsModel> list) {

        List<AttachmentsModel> result = new ArrayList<>();

        Pattern p = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i).getFileName();
            Matcher m = p.matcher(name);
            boolean isExist = m.find();
            if (isExist) {
                result.add(list.get(i));
            }
        }

        return result;


    }

    private void setAdapter(List<AttachmentsModel> list) {
        // The adapter gets its own list, as in getData: a folder's setData refills that one, and a
        // load in the background does not change the rows shown.
        adapter = new SiitAdapterFileSelector(getAContext(), new ArrayList<>(list), R.layout.siit_adapter_folder_data_rv_item);
        mRecyclerView.setAdapter(adapter);
        // The title shows the number of rows shown, for example the selector title followed by
        // "(12)" for twelve files.
        headTitle.setText(getStr(R.string.siit_str_pdfselector) + "(" + list.size() + ")");
        adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener<AttachmentsModel>() {
            @Override
            public void onItemClick(View v, int position, AttachmentsModel item) {
                // Toggles the checked flag on the row's item. When a search is active, the items in
                // the filtered list are the same objects as in pdfData, so the confirm button still
                // sees them.
                item.setChecked(!item.isChecked());
                adapter.notifyItemChanged(position);

            }
        });
    }

    /**
     * 隐藏键盘
     */
    public void hintKeyBoard() {
        // The keyboard is hidden only when the input method is active and a focused view with a
        // window token exists; both back and confirm call this before finish().
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
