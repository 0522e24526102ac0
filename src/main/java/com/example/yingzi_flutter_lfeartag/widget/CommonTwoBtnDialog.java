/*
 * A dialog built from the common_two_btn_dialog layout; callers set the content text, the right
 * button's text, visibility and click listener, and the left button's click listener after
 * construction.
 */
package com.example.yingzi_flutter_lfeartag.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.yingzi_flutter_lfeartag.R;

/**
 * 两个按钮的提示框：内容文字，左边取消按钮，右边按钮的文字可设置、可隐藏
 */
public class CommonTwoBtnDialog extends Dialog {
  private TextView tvContent;
  private Button btnLeft;
  private Button btnRight;

  public CommonTwoBtnDialog(Context context) {
    super(context);
    // The layout must be set before the findViewById calls, or they would find no views.
    setContentView(R.layout.common_two_btn_dialog);
    tvContent = findViewById(R.id.tv_content);
    btnLeft = findViewById(R.id.btn_left);
    btnRight = findViewById(R.id.btn_right);
  }

  public void setContentText(String content) {
    tvContent.setText(content);
  }

  public void setRightText(String rightText) {
    btnRight.setText(rightText);
  }

  /**
   * 是否显示右边按钮
   */
  public void showRightBtn(boolean show) {
    // GONE rather than INVISIBLE, so a hidden right button takes no room in the layout.
    btnRight.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  public void setLeftBtnClickLister(View.OnClickListener listener) {
    // No listener is set by default, and nothing here dismisses the dialog, so a click does only
    // what the given listener does.
    btnLeft.setOnClickListener(listener);
  }

  public void setRightBtnClickLister(View.OnClickListener listener) {
    btnRight.setOnClickListener(listener);
  }
}
