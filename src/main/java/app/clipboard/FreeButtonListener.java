package app.clipboard;

import android.content.Intent;
import android.view.View;

import com.welverex.kuaidou.AboutActivity;
import com.welverex.kuaidou.FreeActivity;

public final class FreeButtonListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;

    public FreeButtonListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 5: {
                // 为何不免费页面的"关于永久维护"按钮
                FreeActivity activity = (FreeActivity) owner;
                activity.startActivity(new Intent(activity, AboutActivity.class));
                DownloadHelper.submitLog("跳转关于永久版页面", "[===跳转关于永久版页面===]");
                return;
            }
            default:
                return;
        }
    }
}
