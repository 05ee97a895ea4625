package base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

// 所有页面的基类：子类在 onPause/onResume 中调用 handlePause/handleResume 代替 super
public class BaseActivity extends AppCompatActivity {

    public final void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public final void handlePause() {
        super.onPause();
    }

    public final void handleResume() {
        super.onResume();
    }
}
