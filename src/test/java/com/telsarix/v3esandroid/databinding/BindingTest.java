package com.telsarix.v3esandroid.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;

import com.telsarix.v3osandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.antivirus.db.BrowserItem;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    private final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light));

    @Test
    public void browserRowShowsTheItemBoundToIt() {
        ItemWebfilterBinding binding = ItemWebfilterBinding.inflate(inflater);
        assertTrue(binding instanceof BrowserItemBinding);
        assertSame(binding.getRoot().findViewById(R.id.app_name), binding.appName);
        assertSame(binding.getRoot().findViewById(R.id.divider), binding.divider);

        BrowserItem item = new BrowserItem();
        item.setLabel("Samsung Internet");
        item.setPackageName("com.sec.android.app.sbrowser");
        binding.setWebFilterBrowser(item);
        binding.executePendingBindings();
        assertEquals("Samsung Internet", binding.appName.getText().toString());
        assertSame(item, binding.getWebFilterBrowser());
    }

    @Test
    public void appBlockScreenBindsEveryViewById() {
        ActivitySettingAppblockBinding binding = ActivitySettingAppblockBinding.inflate(inflater);
        View root = binding.getRoot();
        assertSame(root.findViewById(R.id.rv_list), binding.list);
        assertSame(root.findViewById(R.id.toolbar), binding.toolbar);
        assertSame(root.findViewById(R.id.group_app_block_list_empty), binding.appBlockListEmpty);
        assertSame(binding, ActivitySettingAppblockBinding.bind(root));
    }
}
