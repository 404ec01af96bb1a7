// Stands in for me.shaohui.shareutil.dialog.ShareBottomDialog (the ShareUtil library, not served):
// a bottom list of the platforms; a pick goes to the listener given to ShareManager.init.
package me.shaohui.shareutil.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import me.shaohui.bottomdialog.BottomDialog;
import me.shaohui.shareutil.ShareManager;
import me.shaohui.shareutil.share.SharePlatform;

/**
 * Lists the name of each SharePlatform.ALL entry. A tap dismisses the dialog and hands that
 * platform to the listener given to ShareManager.init, so init must run first.
 */
public class ShareBottomDialog extends BottomDialog {

    @Override
    public int getLayoutRes() {
        return android.R.layout.list_content;
    }

    @Override
    public void bindView(View v) {
        String[] names = new String[SharePlatform.ALL.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = SharePlatform.getName(SharePlatform.ALL[i]);
        }
        ListView list = (ListView) v.findViewById(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                ShareManager.getListener().onShareClick(SharePlatform.ALL[position]);
            }
        });
    }
}
