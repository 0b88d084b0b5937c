/*
 * Lists search results in a RecyclerView: each SechMovInfo row fills a SearchMovHolder inflated
 * from item_movie with its name, a year|region|line label and its remark. Glide loads the cover
 * from getFm(). Tapping the cover starts PlayerActivity with that row's urls and name.
 */
package com.sx.sxmvapp.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dueeeke.videocontroller.activity.PlayerActivity;
import com.sx.sxmvapp.R;
import com.sx.sxmvapp.search.SechMovInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {
    private List<SechMovInfo> datas=new ArrayList<>();
    private Activity context;
    /**
     * Labels chosen by getXlnum() for the score text. Index 0 is "A线", so getXlnum() must stay
     * within 0 to 19.
     */
    private String[] xlName={"A线","B线","C线","D线","E线","F线","G线","H线","I线","J线","K线","L线","M线","N线","O线","P线","Q线","R线","S线","T线"};
    public SearchAdapter(Activity context, List<SechMovInfo> datas) {
        this.context=context;
        // The list is kept by reference, so this adapter and the caller share the same rows.
        this.datas=datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_movie,parent,false);
        return new SearchMovHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Reads the row at this position. For example, year 2019, region X and xlnum 2 give the
        // score text "2019|X|C线".
        String name=datas.get(position).getName();
        String remark=datas.get(position).getRemark();
        String fm=datas.get(position).getFm();
        ((SearchMovHolder)holder).itemtitle.setText(name);
        ((SearchMovHolder)holder).score.setText(datas.get(position).getYear()+"|"+datas.get(position).getDiqu()+"|"+xlName[datas.get(position).getXlnum()]);
        ((SearchMovHolder)holder).itemremark.setText(remark);
        RequestOptions requestOptions= new RequestOptions();

        // Loads the cover address into itemimg with a 300 ms cross-fade and Glide's default
        // options.
        Glide.with(context)
                .load(fm)
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .apply(requestOptions)
                .into(((SearchMovHolder)holder).itemimg);
        ((SearchMovHolder)holder).itemimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, PlayerActivity.class);
                // The player receives this row's getUrls() under "bfdzarray" and the shown name
                // under "title".
                intent.putExtra("bfdzarray",datas.get(position).getUrls());
                intent.putExtra("title",name);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return datas==null?0:datas.size();
    }


    public void clear(){
        // Empties the list the caller passed in, then redraws every row.
        datas.clear();
        notifyDataSetChanged();
    }
}
