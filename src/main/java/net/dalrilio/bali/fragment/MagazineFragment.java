/*
 * Fetches magazines through ListMagazineApi and shows the first magazine's title and cover as a
 * header. Below it comes one tappable row per item, drawn from every magazine. The listener fills
 * listMagazineDao and a flattened listMagazineItemDao. Then initData draws the header and initMagz
 * draws the rows, and an empty result shows a "No Data" message instead. Each row opens
 * DetailMagzActivity for its item, and the two tabs open NewsActivity or ArchiveMagazineActivity.
 */
package net.dalrilio.bali.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import id.welmevio.ulinapi.apis.ListMagazineApi;
import id.welmevio.ulinapi.daos.MagazineDao;
import id.welmevio.ulinapi.daos.MagazineItemDao;
import id.welmevio.ulinapi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.ArchiveMagazineActivity;
import net.dalrilio.bali.DetailMagzActivity;
import net.dalrilio.bali.NewsActivity;
import net.dalrilio.bali.R;
import net.dalrilio.bali.views.MyProgressView;

public class MagazineFragment extends Fragment implements View.OnClickListener {
    /**
     * linParrent, ivMagazine, tvTitle, tvDescription and tvCountImage are reassigned for every row
     * in initMagz, so after it runs they point at the last row's views.
     */
    LinearLayout linMagazine, linParrent;
    LinearLayout tabNews, tabArticles;
    ImageView ivMagazine, bgMagazine;
    TextView tvTitle, tvDescription, tvCountImage, tvTitleMagz, tvProvince;
    AQuery aq;

    Context ctx;
    LayoutInflater inflater;

    /**
     * Magazines from the latest response, plus all their items flattened in magazine order, which
     * is the order initMagz builds rows in.
     */
    List<MagazineDao> listMagazineDao = new ArrayList<>();
    List<MagazineItemDao> listMagazineItemDao = new ArrayList<>();

    ListMagazineApi listMagazineApi;

    MyProgressView myProgressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        ctx = getActivity();

        aq = new AQuery(ctx);

        View v = inflater.inflate(R.layout.fragment_magazine, container,
                false);

        //---------------Progress View--------------------//
        myProgressView = (MyProgressView) v.findViewById(R.id.progress_view);

        linMagazine = (LinearLayout) v.findViewById(R.id.linMagazine);
        bgMagazine = (ImageView) v.findViewById(R.id.bgMagazine);
        tvTitleMagz = (TextView) v.findViewById(R.id.tvTitleMagz);
        tvProvince = (TextView) v.findViewById(R.id.tvProvince);

        tabNews = (LinearLayout) v.findViewById(R.id.tabNews);
        tabArticles = (LinearLayout) v.findViewById(R.id.tabArticles);

        tabNews.setOnClickListener(this);
        tabArticles.setOnClickListener(this);

        // The News tab starts selected; onClick clears both tabs and reselects the tapped one.
        tabNews.setSelected(true);

        listMagazineApi = new ListMagazineApi(ctx, magazineApiListener);
        listMagazineApi.callApi();
        myProgressView.stopAndGone();

        myProgressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listMagazineApi.callApi();
            }
        });

        return v;
    }

    ListMagazineApi.ApiResultListener magazineApiListener = new ListMagazineApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            myProgressView.stopAndError(errorMessage, true);
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(List<MagazineDao> listData) {
            listMagazineDao.clear();
            listMagazineItemDao.clear();
            listMagazineDao.addAll(listData);
            // Flattening example: magazines with 2 and 3 items give 5 rows, the first two from
            // magazine 0 and the next three from magazine 1.
            for (int i = 0; i < listData.size(); i++) {
                for (int j = 0; j < listData.get(i).getMagazine_data().size(); j++) {
                    listMagazineItemDao.add(listData.get(i).getMagazine_data().get(j));
                }
            }
            // An empty answer shows "No Data" instead of an empty screen.
            if (listMagazineDao.size() > 0) {
                initData();
                initMagz();
                myProgressView.stopAndGone();
            } else {
                myProgressView.stopAndError("No Data", false);
            }
        }
    };

    private void initData() {
        // The province name comes from Utils.getProvince(ctx), not from the response.
        tvProvince.setText(Utils.getProvince(ctx).getNm_province());

        if (listMagazineDao.size() > 0) {
            tvTitleMagz.setText(listMagazineDao.get(0).getTitle());
            // Only the first magazine supplies the header, so a response with several magazines
            // still shows one title and one cover.
            aq.id(bgMagazine).image(listMagazineDao.get(0).getCover().getResize());
        }
    }

    /**
     * Rebuilds the rows from listMagazineItemDao; tvCountImage shows the size of each item's
     * item_data list, so an item with 4 entries shows "4".
     */
    private void initMagz() {
        linMagazine.removeAllViews();
        for (int i = 0; i < listMagazineItemDao.size(); i++) {
            // Each listener gets its own copy of the index, but the lookup happens at click time,
            // so it reads whatever listMagazineItemDao holds then.
            final int j = i;
            linMagazine.setVisibility(View.VISIBLE);

            View v = inflater.inflate(R.layout.row_magazine, null);

            ivMagazine = (ImageView) v.findViewById(R.id.ivMagz);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            linParrent = (LinearLayout) v.findViewById(R.id.linParrent);
            tvDescription = (TextView) v.findViewById(R.id.tvDescription);
            tvCountImage = (TextView) v.findViewById(R.id.tvCountImage);

            MagazineItemDao item = listMagazineItemDao.get(i);
            tvTitle.setText(item.getTitle());
            tvCountImage.setText("" + item.getItem_data().size());

            if (item.getCover() != null) {
                String imgUrl = item.getCover().getResize();
                aq.id(ivMagazine).image(imgUrl);
            } else {
                // Items without a cover get a colour resource in place of a downloaded image.
                aq.id(ivMagazine).image(R.color.dark_tosca);
            }

            linParrent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailMagzActivity.startThisActivity(ctx, listMagazineItemDao.get(j));
                }
            });
            linMagazine.addView(v);

        }
    }

    @Override
    public void onClick(View view) {
        // Both tabs are cleared first so that only the tapped one ends up selected.
        tabNews.setSelected(false);
        tabArticles.setSelected(false);

        switch (view.getId()) {
            case R.id.tabNews:
                tabNews.setSelected(true);
                NewsActivity.startThisActivity(ctx);
                break;

            case R.id.tabArticles:
                tabArticles.setSelected(true);
                ArchiveMagazineActivity.startThisActivity(ctx);
                break;
        }
    }
}
