// Stand-in for the Umeng feedback SDK that lets the app's code run; it is not the SDK and sends nothing.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Feedback opens a plain dialog to type feedback in; 提交 only thanks the user, 取消 closes.
 */
public class UMFeedbackService {

	/**
	 * The body is empty here, unlike Umeng's SDK, which checks for replies to the user's feedback
	 * and announces them.
	 */
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void openUmengFeedbackSDK(final Context context) {
		final EditText content = new EditText(context);
		content.setHint("请输入您的意见或建议");
		content.setMinLines(3);

		new AlertDialog.Builder(context)
			.setTitle("反馈问题")
			.setView(content)
			.setPositiveButton("提交", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(context, "感谢您的反馈！", Toast.LENGTH_SHORT).show();
				}
			})
			.setNegativeButton("取消", null)
			.show();
	}
}
