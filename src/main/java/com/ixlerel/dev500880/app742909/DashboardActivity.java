/*
 * Shows the start screen as a two-column grid with one button per entry of the dashboard_classes
 * array. ButtonAdapter reads that array and the matching dashboard_images array once, when it is
 * created. Each bound button gets the target activity's label, an image loaded with Glide, and a
 * click that starts that activity by an explicit intent.
 */
package com.ixlerel.dev500880.app742909;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** The start screen: a grid of one button per screen of the app. */
public class DashboardActivity extends AndromoActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.dashboard_main);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView grid = (RecyclerView) findViewById(R.id.dashboard_grid);
        // Two columns, so a list of five screens fills three rows with the last row half empty.
        grid.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        grid.setAdapter(new ButtonAdapter());
    }

    final class ButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The two arrays are read by the same position, so dashboard_images needs an entry for
         * each class name. A missing image resource gives id 0.
         */
        private final String[] classNames = getResources().getStringArray(R.array.dashboard_classes);
        private final TypedArray images = getResources().obtainTypedArray(R.array.dashboard_images);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_button, parent, false);
            // The holder adds nothing to the base class, because each bind looks up the label and
            // image views again.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The class name is paired with this app's package to name the screen to open.
            final ComponentName screen = new ComponentName(DashboardActivity.this, classNames[position]);
            CharSequence label;

            try {
                // The label comes from the activity's manifest entry, or from the app when the
                // activity has none.
                label = getPackageManager().getActivityInfo(screen, 0).loadLabel(getPackageManager());
            } catch (PackageManager.NameNotFoundException e) {
                // A class not declared in the manifest still gets a button, labelled with its
                // short class name.
                label = screen.getShortClassName();
            }

            ((TextView) holder.itemView.findViewById(R.id.button_label)).setText(label);
            Glide.with(DashboardActivity.this).load(images.getResourceId(position, 0))
                    .into((ImageView) holder.itemView.findViewById(R.id.button_image));
            // The whole button is announced by the same text that it shows.
            holder.itemView.setContentDescription(label);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent().setComponent(screen));
                }
            });
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }
    }
}
