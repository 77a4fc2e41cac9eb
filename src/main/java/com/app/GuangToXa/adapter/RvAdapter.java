/*
 * Binds ListFm rows to two layouts: item 3 rows show name and info with two download buttons and a
 * copy button, other rows show a name and an icon downloaded from the URL held in info. A click on
 * the row goes to the fragment's monItemClick, a click on one of the buttons to monButtonClick,
 * each with the shared list and the holder's current position.
 */
package com.app.GuangToXa.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.GuangToXa.Entity.Data;
import com.app.GuangToXa.Fm.ListFm;
import com.app.GuangToXa.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class RvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Data> mList;
    private final ListFm fm;

    public RvAdapter(List<Data> mList, ListFm fm) {
        this.mList = mList;
        this.fm = fm;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's item number doubles as view type, so only rows with the same layout recycle
        // each other's views.
        return mList.get(position).item;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 3 inflates item5.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 3 ? R.layout.item3 : R.layout.item5, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        // One listener serves the row and its buttons; the position is read at click time, so it
        // stays right after rows are inserted above.
        View.OnClickListener click = v -> {
            if (v == view) {
                fm.monItemClick(mList, holder.getAdapterPosition());
            } else {
                fm.monButtonClick(v, mList, holder.getAdapterPosition());
            }
        };
        view.setOnClickListener(click);
        // Layouts lacking one of these ids simply skip it.
        for (int id : new int[]{R.id.item3_xl, R.id.item3_115, R.id.item3_fz}) {
            if (view.findViewById(id) != null) {
                view.findViewById(id).setOnClickListener(click);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Data data = mList.get(position);
        View view = holder.itemView;
        if (data.item == 3) {
            ((TextView) view.findViewById(R.id.item3_name)).setText(data.name);
            ((TextView) view.findViewById(R.id.item3_info)).setText(data.info);
        } else {
            ((TextView) view.findViewById(R.id.item5_name)).setText(data.name);
            ImageView icon = view.findViewById(R.id.item5_icon);
            // Each bind starts a thread that reads the image from the URL in info; post moves
            // setImageBitmap back to the UI thread, and an IOException leaves the icon unchanged.
            new Thread(() -> {
                try (InputStream in = new URL(data.info).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    icon.post(() -> icon.setImageBitmap(bitmap));
                } catch (IOException ignored) {
                }
            }).start();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
