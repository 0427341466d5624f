/*
 * Runs the search screen, where a keyword typed in the edit field is searched and results are
 * shown in a list. Enter or the search button hands the keyword to the adapter. Requests start
 * only from the adapter's onSearch and onLoadMore callbacks, which call search(). search() swaps
 * the edit field for a title showing the keyword and sends a GET request. The results list is
 * passed to the adapter, and its size picks the paging value sent with each request. It also
 * decides whether a failure is shown as a Snackbar over existing items or as the full error
 * layout. Tapping an item opens NewsDetailActivity.
 */
package com.melnodex.duonews.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonews.R;
import com.melnodex.duonews.bean.searchbean.SearchData;
import com.melnodex.duonews.bean.searchbean.SearchResponse;
import com.melnodex.duonews.http.HttpUtils;
import com.melnodex.duonews.http.IDataListener;
import com.melnodex.duonews.http.IHttpTask;
import com.melnodex.duonews.http.UrlParams;
import com.melnodex.duonews.city.ParamsMgr;
import com.melnodex.duonews.utils.UnitUtils;
import com.melnodex.duonews.utils.LogUtil;
import com.melnodex.duonews.utils.NetworkUtils;
import com.melnodex.duonews.utils.StringUtils;
import com.melnodex.duonews.ui.adapter.SearchAdapter;
import com.melnodex.duonews.widget.swipeback.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends SwipeBackActivity implements View.OnClickListener {

    private static final String TAG = "SearchActivity";

    private ImageView backButton;
    private ImageView deleteButton;
    private RecyclerView recyclerView;
    private TextView searchButton;
    private EditText searchEdit;
    private TextView searchTitle;

    /**
     * Found lazily on the first showLoading, so it stays null until then and hideLoading must
     * check for null.
     */
    private View loadingLayout;
    /**
     * retry部分布局,搜索列表为空时才显示
     */
    private View errorLayout;

    private SearchAdapter adapter;

    /**
     * The same list is passed to the adapter; its size is sent with every request and chooses
     * between the Snackbar and the full error layout.
     */
    private List<SearchData> results = new ArrayList<>();

    /**
     * Set by doSearch from the edit field; onLoadMore reuses it for the next page, and the
     * empty-result tip quotes it.
     */
    private String keyword;

    /**
     * The handle from the last doGet, kept so that a new search can cancel it; nothing resets it
     * to null afterwards.
     */
    private IHttpTask searchRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initViews must run first, because the other two calls dereference the view fields it
        // fills.
        initViews();
        bindListeners();
        initRecyclerView();
    }

    private void initRecyclerView() {
        adapter = new SearchAdapter(this, results, new SearchAdapter.SearchAdapterListener() {
            @Override
            public void onItemClick(int position) {
                // 打开搜索详情页
                openNewsDetail(position);
            }

            @Override
            public void onLoadMore() {
                // 搜索下一页
                search(keyword);
            }

            @Override
            public void onSearch(String keyword) {
                // 取消当前搜索
                if (searchRequest != null) {
                    searchRequest.cancel();
                    // 重置搜索适配器
                    adapter.reset();
                }
                // 显示loading动画
                showLoading();
                search(keyword);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void openNewsDetail(int position) {
        // An item without an article URL is silently ignored and no detail page is opened.
        SearchData item = results.get(position);
        if (item != null) {
            String articleUrl = item.getArticleUrl();
            if (!StringUtils.INSTANCE.isNullOrEmpty(articleUrl)) {
                Intent intent = new Intent(this, NewsDetailActivity.class);
                intent.putExtra("article_url", articleUrl);
                intent.putExtra("has_video", item.getHasVideo());
                intent.putExtra("share_url", item.getShareUrl());
                startActivity(intent);
            }
        }
    }

    private void bindListeners() {
        searchButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchTitle.setOnClickListener(this);

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-up of Enter is consumed, so one press searches once; the key-down
                // still falls through to the default handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before,
                    int count) {
                // The delete button is shown only while the field has text; clearing the field
                // through the delete button also hides it again here.
                if (StringUtils.INSTANCE.isNullOrEmpty(charSequence.toString())) {
                    // 内容为空,隐藏删除键
                    if (deleteButton.getVisibility() == View.VISIBLE) {
                        deleteButton.setVisibility(View.GONE);
                    }
                } else {
                    // 内容非空,显示删除键
                    if (deleteButton.getVisibility() == View.GONE) {
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void initViews() {
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.rad_app_bar_bg));
        }

        recyclerView = findViewById(R.id.search_recycler_view);
        backButton = findViewById(R.id.main_search_back);
        deleteButton = findViewById(R.id.main_search_delete);
        searchButton = findViewById(R.id.main_search_do_search);
        searchTitle = findViewById(R.id.main_search_tv);
        searchEdit = findViewById(R.id.main_search_edit);

        // The screen opens in editing mode: the keyword title is hidden and the focused edit field
        // is shown instead.
        searchTitle.setVisibility(View.GONE);
        searchEdit.setVisibility(View.VISIBLE);

        searchEdit.setFocusableInTouchMode(true);
        searchEdit.setFocusable(true);
        searchEdit.requestFocus();
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Posted, so the field is visible and focused when the keyboard is asked for; it stays
            // up if already shown.
            searchEdit.post(() -> inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED));
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 按钮滑动入View
        animateButtonsIn();
    }

    private void animateButtonsIn() {
        // 返回按钮
        if (backButton.getVisibility() == View.INVISIBLE) {
            backButton.setVisibility(View.VISIBLE);
            Animator backAnimator = ObjectAnimator.ofFloat(backButton, "translationX", -UnitUtils.INSTANCE
                    .dp2px(this, 100), 0);
            backAnimator.setInterpolator(new DecelerateInterpolator());
            backAnimator.setDuration(300);
            backAnimator.start();
        }
        // 搜索按钮
        if (searchButton.getVisibility() == View.INVISIBLE) {
            searchButton.setVisibility(View.VISIBLE);
            Animator searchAnimator = ObjectAnimator.ofFloat(searchButton, "translationX",
                    UnitUtils.INSTANCE.dp2px(this, 100), 0);
            searchAnimator.setInterpolator(new DecelerateInterpolator());
            searchAnimator.setDuration(300);
            searchAnimator.start();
        }
    }

    @Override
    protected void onPause() {
        // Zero for both animations turns off the pending window transition when this screen is
        // left or covered.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_search_back: {
                finish();
                break;
            }
            case R.id.main_search_delete: {
                // Returns to editing mode with an empty field and raises the keyboard for a new
                // keyword.
                searchEdit.setText("");
                if (searchTitle.getVisibility() == View.VISIBLE) {
                    searchTitle.setVisibility(View.GONE);
                }
                if (searchEdit.getVisibility() == View.GONE) {
                    searchEdit.setVisibility(View.VISIBLE);
                    searchEdit.requestFocus();
                }
                showKeyboard();
                break;
            }
            case R.id.main_search_do_search: {
                doSearch();
                break;
            }
            case R.id.main_search_tv: {
                // Tapping the keyword title returns to editing mode, but unlike delete it keeps
                // the current text.
                showKeyboard();
                searchTitle.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
                break;
            }
        }
    }

    private void doSearch() {
        keyword = searchEdit.getText().toString();
        // An empty field starts no search, although the stored keyword has already been replaced.
        if (!StringUtils.INSTANCE.isNullOrEmpty(keyword)) {
            adapter.startSearch(keyword);
        }
    }

    private void search(final String keyword) {
        // Shows the keyword as the title while a request runs; tapping the title switches back to
        // the edit field.
        searchEdit.setVisibility(View.GONE);
        searchTitle.setText(keyword);
        searchTitle.setVisibility(View.VISIBLE);
        hideKeyboard();
        hideErrorLayout();

        // The current result count is sent as the first search parameter. A new search after the
        // adapter reset sends the current size, and after 20 items are loaded the next page
        // request sends 20.
        searchRequest = HttpUtils.INSTANCE.doGet(UrlParams.INSTANCE.getBASE_URL() + UrlParams.PATH_SEARCH,
                ParamsMgr.Companion.getInstance().getSearchParams(results.size(), keyword, 0),
                SearchResponse.class,
                new IDataListener<SearchResponse>() {
                    @Override
                    public void onSuccess(SearchResponse searchBean) {
                        LogUtil.INSTANCE.d(TAG, "onSuccess: " + searchBean.toString());
                        // The response can arrive after the user has left, so views are touched
                        // only while the activity is not finishing.
                        if (!isFinishing()) {
                            hideLoading();
                            // Only code 0 counts as success. Even then, if the list is still empty
                            // after adding the data, the full error layout is shown.
                            if (searchBean.getCode() == 0) {
                                adapter.addData(searchBean.getData(), gotData(searchBean));
                                if (results.size() == 0) {
                                    showError();
                                }
                            } else {
                                showError();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.INSTANCE.d(TAG, "onCancel: ");
                        if (!isFinishing()) {
                            hideLoading();
                        }
                    }

                    @Override
                    public void onFail() {
                        LogUtil.INSTANCE.d(TAG, "onFail: ");
                        if (!isFinishing()) {
                            hideLoading();
                            showError();
                        }
                    }
                });
    }

    /**
     * False for both a null and an empty data list, e.g. [] gives false and one item gives true;
     * the result tells the adapter whether this page had data.
     */
    private boolean gotData(SearchResponse searchBean) {
        return searchBean.getData() != null && searchBean.getData().size() != 0;
    }

    private void hideErrorLayout() {
        if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    private void showError() {
        // When items are already shown, the failure goes to the adapter and a 1000 ms Snackbar
        // whose text depends on network availability. Otherwise the full error layout is used.
        if (results.size() != 0) {
            adapter.loadFailed();
            String tip;
            if (NetworkUtils.INSTANCE.isNetworkAvailable(this)) {
                tip = "数据加载失败，请稍后重试";
            } else {
                tip = "网络异常，请检查您的网络";
            }
            Snackbar.make(recyclerView, tip, 1000).show();
        } else {
            // 列表项为空
            if (errorLayout == null) {
                // A ViewStub can be inflated only once, so the inflated layout is cached in
                // errorLayout and reused on later errors.
                ViewStub errorStub = findViewById(R.id.search_error_layout);
                errorLayout = errorStub.inflate().findViewById(R.id.error_layout);
            }
            errorLayout.setVisibility(View.VISIBLE);

            final TextView tip = errorLayout.findViewById(R.id.error_tip);
            if (NetworkUtils.INSTANCE.isNetworkAvailable(this)) {
                tip.setText("未找到“" + keyword + "”相关搜索，请检查关键字后重试");
            } else {
                tip.setText(R.string.net_error_tip);
            }

            // 执行Error提示条从中心点展开的动画
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final ImageView errorImage = errorLayout.findViewById(R.id.error_img);
                // Reveal centre is the error image's centre. For an image at x = 100 with width
                // 80, backCenterX = 40 + 100 = 140. The division is integer, so a height of 81
                // gives halfHeight 40.0.
                int backCenterX = (int) (errorImage.getWidth() / 2 + errorImage.getX());
                float halfHeight = errorImage.getHeight() / 2;
                int backCenterY = (int) (errorImage.getY() + halfHeight);

                // The reveal radius grows from 0 to the layout's height within 300 ms.
                Animator anim = ViewAnimationUtils.createCircularReveal(errorLayout, backCenterX,
                        backCenterY,
                        0, errorLayout.getHeight());
                anim.setDuration(300);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.start();
            }
        }
    }

    private void showLoading() {
        if (loadingLayout == null) {
            // Looked up only once and then kept in the field.
            loadingLayout = findViewById(R.id.loading_layout);
        }
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

}
