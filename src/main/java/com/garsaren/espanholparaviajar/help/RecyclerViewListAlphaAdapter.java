/*
 * Binds rows of two alphabet cells to a RecyclerView and forwards every tap to one
 * ItemClickListener. Each cell shows its item's text. It shows its extra panel when the item's
 * moreOpened flag is set, and it takes the playing colour when its playingNormal flag is set, so
 * the screen changes only by flipping these flags and rebinding. The holder wires its listeners
 * once at creation and looks up the row at tap time, passing the row position and the slot, 0 or
 * 1.
 */
package com.garsaren.espanholparaviajar.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garsaren.espanholparaviajar.R;
import com.garsaren.espanholparaviajar.model.SubCategoryItem;

import java.util.List;

/**
 * The rows of the alphabet, two letters a row; the second may be null, and its cell is then hidden.
 */
public class RecyclerViewListAlphaAdapter extends RecyclerView.Adapter<RecyclerViewListAlphaAdapter.ViewHolder> {
    private Context context;
    /**
     * Each array is one row: index 0 is the first cell, index 1 the second cell or null.
     */
    private List<SubCategoryItem[]> items;
    private LayoutInflater inflater;
    private ItemClickListener clickListener;

    public RecyclerViewListAlphaAdapter(Context context, List<SubCategoryItem[]> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.list_item_alpha, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A row array needs two elements, since both indexes are read even when the second is
        // null.
        bindCell(holder.itemView.findViewById(R.id.first), items.get(position)[0]);
        bindCell(holder.itemView.findViewById(R.id.second), items.get(position)[1]);
    }

    private void bindCell(View cell, SubCategoryItem item) {
        if (item == null) {
            // INVISIBLE, unlike GONE, keeps the cell's space in the row.
            cell.setVisibility(View.INVISIBLE);
            return;
        }
        // Set back explicitly because a recycled holder may come from a row whose second cell was
        // hidden.
        cell.setVisibility(View.VISIBLE);
        ((TextView) cell.findViewById(R.id.text)).setText(item.getText());
        cell.findViewById(R.id.panel).setVisibility(item.isMoreOpened() ? View.VISIBLE : View.GONE);
        cell.setBackgroundColor(ContextCompat.getColor(context,
                item.isPlayingNormal() ? R.color.cell_playing : R.color.cell_normal));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Changes only the flags; the views show them when the rows are next bound, such as after a
     * notify call by the caller.
     */
    public void setPlayingNormal(boolean playingNormal) {
        for (SubCategoryItem[] row : items) {
            for (SubCategoryItem item : row) {
                if (item != null) {
                    item.setPlayingNormal(playingNormal);
                }
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
            // Positions are read at tap time, not captured here, since a holder is reused for
            // other rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, getAdapterPosition());
                }
            });
            setupCell(itemView.findViewById(R.id.first), 0);
            setupCell(itemView.findViewById(R.id.second), 1);
        }

        /**
         * ind is the slot, 0 for the first cell and 1 for the second. Copy and report pass the
         * cell's text instead of a position.
         */
        private void setupCell(View cell, final int ind) {
            cell.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onPlay(getAdapterPosition(), ind);
                }
            });
            cell.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.updateMore(getAdapterPosition(), ind);
                }
            });
            cell.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onCopy(items.get(getAdapterPosition())[ind].getText());
                }
            });
            cell.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onReport(items.get(getAdapterPosition())[ind].getText());
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        /**
         * id is the row position and ind the slot within that row.
         */
        void onPlay(int id, int ind);

        void updateMore(int id, int ind);

        void onCopy(String spanish);

        void onReport(String spanish);
    }
}
