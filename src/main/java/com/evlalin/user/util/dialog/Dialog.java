/*
 * Builds and shows the app's custom confirm and input dialogs as AlertDialogs themed with
 * Theme_Transparent. Each method inflates a layout through getView, wires its cancel and confirm
 * TextViews, creates the dialog, and stores it both in the static mAlertDialog and in a
 * one-element array that the click handlers read. The dialog is shown only when the context is
 * non-null. Handlers usually dismiss first and then call the matching listener, which may be null.
 * The input variants do neither on empty text, and the five-argument showDialog leaves the dialog
 * open on confirm; only the two variants taking an iDialogDismissListener report dismissals.
 */
package com.evlalin.user.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlalin.user.R;
import com.evlalin.user.util.CashierInputFilter;

public class Dialog {

    /**
     * Holds only the most recently created dialog. Each button handler dismisses the dialog that
     * owns the button.
     */
    public static AlertDialog mAlertDialog;

    /***
     * 获得自定义布局
     */
    public static View getView(Context con, int layout) {
        // The layout is inflated with a null root, so its top element is not attached to a parent
        // here; each caller passes the result to builder.setView.
        LayoutInflater layoutInflater = (LayoutInflater) con
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(layout, null);
    }


    /**
     * 确认弹窗
     *
     * @param context
     * @param message
     * @param cancel
     * @param confirm
     */
    public static void showDialog(Context context, String message, final iDialogCancelListener cancel, final iDialogConfirmListener confirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Transparent);
        // dialog_view is expected to contain btn_dialog_confirm, btn_dialog_cancel and
        // text_dialog_message; findViewById returns null for a missing id and the next calls would
        // then throw.
        View view = getView(context, R.layout.dialog_view);
        final TextView btn_confirm = (TextView) view.findViewById(R.id.btn_dialog_confirm);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_dialog_cancel);
        TextView tv = (TextView) view.findViewById(R.id.text_dialog_message);
        tv.setText(message);


        // The listeners are created before the dialog exists, so they read it through this array,
        // which is filled right after builder.create(). A plain final local could not be assigned
        // later.
        final AlertDialog[] shown = new AlertDialog[1];

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs.
                if (shown[0] != null) {
                    shown[0].dismiss();
                }
                if (cancel != null) {
                    cancel.onClick();
                }

            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown[0] != null) {
                    shown[0].dismiss();
                }
                if (confirm != null) {
                    confirm.onClick();
                }

            }
        });

        builder.setView(view);
        // Every show method overwrites mAlertDialog, so an earlier dialog stays reachable only
        // through its own shown array.
        mAlertDialog = builder.create();
        shown[0] = mAlertDialog;
        // Only this variant clears mAlertDialog on dismiss. The identity check stops the dismissal
        // of an older dialog from nulling a newer one that replaced it.
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mAlertDialog == dialog) {
                    mAlertDialog = null;
                }
            }
        });
        if (context != null) {
            mAlertDialog.show();
        }
    }

    /**
     * 带消失回调的确认弹窗，点击确认后关闭
     *
     * @param context
     * @param message
     * @param cancel
     * @param confirm
     */
    public static void showDialog2(Context context, String message, final iDialogCancelListener cancel, final iDialogConfirmListener confirm, final iDialogDismissListener dismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Transparent);
        // Same wiring as the four-argument showDialog, plus a dismiss callback.
        final AlertDialog[] shown = new AlertDialog[1];
        View view = getView(context, R.layout.dialog_view);
        final TextView btn_confirm = (TextView) view.findViewById(R.id.btn_dialog_confirm);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_dialog_cancel);
        TextView tv = (TextView) view.findViewById(R.id.text_dialog_message);
        tv.setText(message);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown[0] != null) {
                    shown[0].dismiss();
                }
                if (cancel != null) {
                    cancel.onClick();
                }

            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown[0] != null) {
                    shown[0].dismiss();
                }
                if (confirm != null) {
                    confirm.onClick();
                }

            }
        });

        builder.setView(view);
        mAlertDialog = builder.create();
        // Unlike the four-argument showDialog, this dialog does not clear mAlertDialog when it is
        // dismissed, so mAlertDialog can still refer to it afterwards.
        shown[0] = mAlertDialog;

        if (context != null) {
            mAlertDialog.show();
            // The listener is attached only when the dialog is shown, and it fires on any
            // dismissal, including the button handlers' own dismiss calls. With a null context no
            // dismiss callback is registered.
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismiss != null) {
                        dismiss.onDismiss();
                    }
                }
            });
        }
    }

    /**
     * 需dialog消失调用回调的dialog
     * @param context
     * @param message
     * @param cancel
     * @param confirm
     * @param dismiss
     */
    public static void showDialog(Context context, String message, final iDialogCancelListener cancel, final iDialogConfirmListener confirm,final iDialogDismissListener dismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Transparent);
        final AlertDialog[] shown = new AlertDialog[1];
        View view = getView(context, R.layout.dialog_view);
        final TextView btn_confirm = (TextView) view.findViewById(R.id.btn_dialog_confirm);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_dialog_cancel);
        TextView tv = (TextView) view.findViewById(R.id.text_dialog_message);
        tv.setText(message);


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown[0] != null) {
                    shown[0].dismiss();
                }
                if (cancel != null) {
                    cancel.onClick();
                }

            }
        });

        // Confirm does not dismiss here: the dialog stays open after confirm.onClick, and nothing
        // in this method closes it on that path. Cancel still dismisses, which in turn triggers
        // the dismiss callback.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirm != null) {
                    confirm.onClick();
                }

            }
        });
        builder.setView(view);
        mAlertDialog = builder.create();
        shown[0] = mAlertDialog;

        if (context != null) {
            mAlertDialog.show();
            // Runs for every dismissal, so the callback also fires after cancel.
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismiss != null) {
                        dismiss.onDismiss();
                    }
                }
            });
        }
    }

    /**
     * 提示完善个人信息
     */
    public static void showInfoPerfectDialog(Context context, final iDialogCancelListener cancel, final iDialogConfirmListener confirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Transparent);
        final AlertDialog[] shown = new AlertDialog[1];
        // No message parameter: the text comes from the dialog_info_perfect layout itself.
        View view = getView(context, R.layout.dialog_info_perfect);
        final TextView btn_confirm = (TextView) view.findViewById(R.id.btn_dialog_confirm);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_dialog_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown[0] != null) {
                    shown[0].dismiss();
                }
                if (cancel != null) {
                    cancel.onClick();
                }

            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown[0] != null) {
                    shown[0].dismiss();
                }
                if (confirm != null) {
                    confirm.onClick();
                }

            }
        });

        builder.setView(view);
        mAlertDialog = builder.create();
        shown[0] = mAlertDialog;
        if (context != null) {
            mAlertDialog.show();
        }
    }

    public static void showInputDialog(Context context, final iDialogCancelListener cancel, final iDialogInputConfirmListener confirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Transparent);
        final AlertDialog[] shown = new AlertDialog[1];
        // dialog_input_view must contain an EditText with id dialog_input besides the two buttons.
        View view = getView(context, R.layout.dialog_input_view);
        final TextView btn_confirm = (TextView) view.findViewById(R.id.btn_dialog_confirm);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_dialog_cancel);
        final EditText input = (EditText) view.findViewById(R.id.dialog_input);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown[0] != null) {
                    shown[0].dismiss();
                }
                if (cancel != null) {
                    cancel.onClick();
                }

            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact empty string is rejected, so input made only of spaces passes. On
                // empty input the dialog stays open and a short toast is shown instead.
                if (!input.getText().toString().equals("")) {
                    if (shown[0] != null) {
                        shown[0].dismiss();
                    }
                    if (confirm != null) {
                        // The raw text is passed unparsed, and converting it is left to the
                        // listener.
                        confirm.onClick(input.getText().toString());
                    }

                } else {
                    Toast.makeText(context, "请输入年龄", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setView(view);
        mAlertDialog = builder.create();
        shown[0] = mAlertDialog;

        if (context != null) {
            mAlertDialog.show();
        }
    }


    /**
     * 金额输入弹窗
     * @param context
     * @param message
     * @param cancel
     * @param confirm
     */
    public static void showInputDialog2(Context context, String message, final iDialogCancelListener cancel, final iDialogInputConfirmListener confirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Transparent);
        final AlertDialog[] shown = new AlertDialog[1];
        View view = getView(context,R.layout.dialog_input2_view);
        final TextView btn_confirm = (TextView) view.findViewById(R.id.btn_dialog_confirm);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_dialog_cancel);
        final EditText input = (EditText) view.findViewById(R.id.dialog_input);


        // The message is shown as the input's hint, not as a label, so it disappears once the user
        // types.
        input.setHint(message);

        /**
         * 限制金额输入格式
         */
        InputFilter[] filters={new CashierInputFilter()};
        // setFilters replaces the whole filter array, so any filters the layout set, such as an
        // XML maxLength, no longer apply.
        input.setFilters(filters);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown[0] != null) {
                    shown[0].dismiss();
                }
                if(cancel!=null){
                    cancel.onClick();
                }

            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same empty-text rule as showInputDialog: the text is passed through as entered,
                // formatted only by what CashierInputFilter let in.
                if (!input.getText().toString().equals("")){
                    if (shown[0] != null) {
                        shown[0].dismiss();
                    }
                    if(confirm!=null){
                        confirm.onClick(input.getText().toString());
                    }

                }else{
                    Toast.makeText(context,"请输入价格",Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setView(view);
        mAlertDialog = builder.create();
        shown[0] = mAlertDialog;

        if (context != null) {
            mAlertDialog.show();
        }
    }
}
