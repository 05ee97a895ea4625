package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.welverex.kuaidou.R;

// main_layout 的视图绑定
public final class MainLayoutBinding {
    public final CoordinatorLayout root;
    public final Toolbar toolbar;

    private MainLayoutBinding(CoordinatorLayout root, Toolbar toolbar) {
        this.root = root;
        this.toolbar = toolbar;
    }

    /**
     * Inflates with no parent, so the root's own layout params are not applied; the caller
     * attaches root itself, e.g. through setContentView.
     */
    public static MainLayoutBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.main_layout, null, false);
        return new MainLayoutBinding((CoordinatorLayout) view, (Toolbar) view.findViewById(R.id.toolbar));
    }
}
