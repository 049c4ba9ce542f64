package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;

import com.lanrato.riversdk.r1.presenter.LoginPresenterBase;

/** A login screen's dialog: builds its views in initView (called from here) and watches its fields and clicks. */
public abstract class IDialog extends BaseDialog implements TextWatcher, View.OnClickListener {
    protected Context mContext;
    protected LoginPresenterBase presenter;

    public IDialog(Context context, LoginPresenterBase presenter) {
        super(context);
        this.mContext = context;
        this.presenter = presenter;
        initView();
    }

    public abstract void initView();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
