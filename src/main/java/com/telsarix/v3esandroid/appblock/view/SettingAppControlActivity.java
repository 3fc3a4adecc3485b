package com.telsarix.v3esandroid.appblock.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3esandroid.appblock.applist.AppLockListManager;
import com.telsarix.v3esandroid.appblock.runnable.AppBlockTask;
import com.telsarix.v3esandroid.appblock.runnable.AppListLoader;
import com.telsarix.v3esandroid.appblock.service.AppBlockService;
import com.telsarix.v3esandroid.databinding.ActivitySettingAppblockBinding;
import com.telsarix.v3esandroid.databinding.ItemAppblockBinding;
import com.telsarix.v3osandroid.R;

import java.util.ArrayList;

import appentry.AppEntry;

/**
 * App control: the launcher apps, each tapped in or out of the locked-app list. In whitelist mode
 * the listed apps are the ones allowed, otherwise the ones blocked. The loaded list is also sent
 * to the server.
 */
public class SettingAppControlActivity extends AppCompatActivity {
    private ActivitySettingAppblockBinding binding;
    private AppLockListManager lockList;
    private final ArrayList<AppEntry> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingAppblockBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.APPLOCK_TTL01);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        lockList = AppLockListManager.getInstance(this);
        lockList.reload();
        binding.title.setText(lockList.isWhiteListEnabled() ? R.string.APPLOCK_MODE_WHITE : R.string.APPLOCK_MODE_BLACK);
        binding.list.setLayoutManager(new LinearLayoutManager(this));
        binding.list.setAdapter(new AppAdapter());

        AppListLoader loader = new AppListLoader(this, false);
        loader.setListener(list -> {
            apps.clear();
            apps.addAll(list);
            lockList.setAppEntries(list);
            showList();
            new AppBlockTask(this, null, result -> { }).execute(list);
        });
        loader.execute();
    }

    private void showList() {
        boolean empty = apps.isEmpty();
        binding.appBlockList.setVisibility(empty ? View.GONE : View.VISIBLE);
        binding.appBlockListEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        binding.list.getAdapter().notifyDataSetChanged();
    }

    private void toggle(AppEntry ent) {
        if (!lockList.removePackage(ent.getPackageName())) {
            lockList.getLockedPackages().add(ent.getPackageName());
        }
        lockList.saveLockedList();
        lockList.setLockedCount(lockList.getLockedPackages().size());
        AppBlockService.serviceHolder.get(this).getMonitor()
                .setEnabled(lockList.isControlEnabled() && !lockList.getLockedPackages().isEmpty());
        binding.list.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class AppHolder extends RecyclerView.ViewHolder {
        final ItemAppblockBinding item;

        AppHolder(ItemAppblockBinding item) {
            super(item.getRoot());
            this.item = item;
        }
    }

    private class AppAdapter extends RecyclerView.Adapter<AppHolder> {
        @NonNull
        @Override
        public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AppHolder(ItemAppblockBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AppHolder holder, int position) {
            AppEntry ent = apps.get(position);
            boolean listed = lockList.contains(ent.getPackageName());
            holder.item.appName.setText(ent.getLabel());
            holder.item.appIcon.setImageBitmap(ent.getIcon());
            // Listed apps are shown full, the others dimmed.
            holder.item.getRoot().setActivated(listed);
            holder.item.getRoot().setAlpha(listed ? 1.0f : 0.5f);
            holder.item.getRoot().setOnClickListener(v -> toggle(ent));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
