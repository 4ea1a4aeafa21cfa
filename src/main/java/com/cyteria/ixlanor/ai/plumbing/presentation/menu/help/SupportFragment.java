/*
 * Full-screen dialog acting as the SupportView for a presenter. It lists support key/value data
 * through InfoAdapter, collects a problem description, and forwards next, back and sign-in results
 * to the presenter. The list starts collapsed with scrolling blocked and with bottom padding
 * measured after the first layout, and the more/less button switches between that and an expanded
 * scrollable list. The presenter calls back to update the data, show progress and messages, prompt
 * for Google sign-in and open a recorder-name dialog, whose entry returns through setRecorderName.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.help;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPDialogFragment;

import java.util.LinkedHashMap;

public class SupportFragment extends MVPDialogFragment<SupportPresenter> implements SupportPresenter.SupportView, View.OnClickListener, InfoAdapter.EnableDebugSettingsCallback {

    /**
     * Used only to work out the remaining-characters count shown in _charsCounter.
     */
    private static final int MAX_CHARACTERS = 500;
    private ProgressDialog _progressDialogRegistration;
    /**
     * Pixel gap between the bottom of the measured list row and the more/less view. It is computed
     * once after layout and reapplied as bottom padding each time the list collapses.
     */
    private int _diff;
    private LinkedHashMap<String, String> _supportData;
    private ListView _listView;
    private View _next;
    private View _back;
    private View _moreLessView;
    private View _close;
    private TextView _moreLessText;
    private View _expandIndicator;
    private View _moreLessButton;
    private EditText _problemDescription;
    private TextView _charsCounter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_support, container, false);
        _listView = (ListView) rootView.findViewById(R.id.info_list);
        _next = rootView.findViewById(R.id.next);
        _next.setOnClickListener(this);
        _back = rootView.findViewById(R.id.back);
        _back.setOnClickListener(this);
        _moreLessView = rootView.findViewById(R.id.more_less_view);
        _moreLessText = (TextView) rootView.findViewById(R.id.more_less_text);
        _moreLessButton = rootView.findViewById(R.id.more_less_button);
        _moreLessButton.setOnClickListener(this);
        _expandIndicator = rootView.findViewById(R.id.expand_indicator);
        _charsCounter = (TextView) rootView.findViewById(R.id.chars_counter);

        // Starts empty, gets its rows later through updateDeviceData, and reports version taps to
        // this fragment.
        InfoAdapter listAdapter = new InfoAdapter(null, R.layout.support_list_item);
        listAdapter.setDebugSettingsCb(this);

        // Starts collapsed: move gestures on the list are consumed, so it cannot scroll.
        enableListScroll(_listView, false);
        _listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int lastVisibleIndex = _listView.getLastVisiblePosition();
                // Before any row is laid out, getLastVisiblePosition is negative. The listener
                // then waits and removes itself only after measuring once.
                if (lastVisibleIndex >= 0) {
                    _listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int[] screenPositionMoreLessView = new int[2];
                    _moreLessView.getLocationOnScreen(screenPositionMoreLessView);
                    Rect lastVisibleItemWindowRect = new Rect();
                    // Uses the child at min(last visible, 2) and steps back while that child is
                    // missing. For example, with five visible rows it measures the third row, so
                    // the collapsed view shows up to three rows.
                    int tempIndex = Math.min(lastVisibleIndex, 2);
                    View lastVisibleItem = _listView.getChildAt(tempIndex);
                    while (lastVisibleItem == null && tempIndex > 0){
                        tempIndex--;
                        lastVisibleItem = _listView.getChildAt(tempIndex);
                    }
                    if (lastVisibleItem != null) {
                        lastVisibleItem.getGlobalVisibleRect(lastVisibleItemWindowRect);

                        int lastVisibleItemYPos = lastVisibleItemWindowRect.bottom;
                        // Screen y of the more/less view minus the bottom of that row's visible
                        // rect. For example, 900 - 600 gives 300 px of bottom padding.
                        _diff = screenPositionMoreLessView[1] - lastVisibleItemYPos;
                        _moreLessView.setPadding(0, 0, 0, _diff);
                    }
                }
            }
        });

        _listView.setAdapter(listAdapter);
        _problemDescription = (EditText) rootView.findViewById(R.id.problem_description);
        // Together with the unlimited max lines, this makes the description wrap downward instead
        // of scrolling sideways.
        _problemDescription.setHorizontallyScrolling(false);
        _problemDescription.setMaxLines(Integer.MAX_VALUE);
        // pan the window so the focused field stays visible above the keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        _problemDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled only while the description is non-empty. The counter appears
                // once 25 or fewer characters remain; for example, 480 typed characters shows 20.
                _next.setEnabled(shouldEnableSend());
                int charsLeft = MAX_CHARACTERS - _problemDescription.getText().length();
                if (charsLeft <= 25) {
                    String messagePattern = getResources().getString(R.string.number_of_chars_left);
                    _charsCounter.setText(String.format(messagePattern, charsLeft));
                    _charsCounter.setVisibility(View.VISIBLE);
                } else {
                    _charsCounter.setText("");
                    _charsCounter.setVisibility(View.GONE);
                }
            }
        });

        //hide navigation bar when dialog is open
        if (getDialog() != null && getDialog().getWindow() != null && getDialog().getWindow().getDecorView() != null) {
            getDialog().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (getDialog() != null) {
                        // On every system UI visibility change, a focus-gained event is replayed
                        // to the dialog, so its focus handling runs again.
                        getDialog().onWindowFocusChanged(true);
                    }
                }
            });
        }

        return rootView;
    }

    private boolean shouldEnableSend(){
        return _problemDescription.length() > 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is called here rather
        // than in onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.NoTitleFullScreenDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FullScreenDialog dialog = new FullScreenDialog(getActivity());
        Drawable d = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.error_screen_background_black));
        // Nearly opaque: alpha 250 out of 255 over the black color.
        d.setAlpha(250);
        dialog.getWindow().setBackgroundDrawable(d);
        return dialog;
    }

    @Override
    public void updateDeviceData(LinkedHashMap<String, String> deviceData) {
        // Kept in _supportData and handed to the adapter, which replaces its rows and redraws the
        // list.
        _supportData = deviceData;
        ((InfoAdapter) _listView.getAdapter()).setData(deviceData);
    }

    @Override
    public String getDescription() {
        return _problemDescription.getText().toString();
    }

    @Override
    public void showPreGoogleSigninDialog() {
        // Only Yes leads on to the Google sign-in flow, and No just closes. Because the prompt is
        // non-cancelable, back and outside taps do nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.recorder_signin_question);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                showGoogleSigninDialog();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void showGoogleSigninDialog() {
        // Asks for the account email and an ID token for the web client id in resources. The
        // result arrives in onActivityResult under REQUEST_CODE_GOOGLE_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();
        Intent signInIntent = GoogleSignIn.getClient(getActivity(), gso).getSignInIntent();
        startActivityForResult(signInIntent, SupportPresenter.REQUEST_CODE_GOOGLE_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with the sign-in request code reaches the presenter. A canceled or
        // other result code shows a toast whatever the request code was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SupportPresenter.REQUEST_CODE_GOOGLE_SIGN_IN) {
                getPresenter().signInWithGoogle(data);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(_listView.getContext(), "Sign in canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(_listView.getContext(), "Sign in failed. Try again later", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.next:
                _presenter.onNext();
                break;
            case R.id.back:
                _presenter.onBack();
                break;
            case R.id.more_less_button:
                toggleMoreLess();
            default:
                break;
        }
    }

    private void toggleMoreLess(){
        int rotationAngle=0;
        // The current state is read from the button label. While it reads "more", the list
        // expands: padding is removed, scrolling is enabled, the indicator turns to 180 degrees
        // and the hint changes. Otherwise the list collapses back to the _diff padding, blocks
        // scrolling, returns to the top and turns the indicator back to 0.
        if(_moreLessText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.more))) {
            _moreLessView.setPadding(0, 0, 0, 0);
            _moreLessText.setText(R.string.less);
            enableListScroll(_listView,true);
            rotationAngle=180;
            _problemDescription.setHint(R.string.hint_type_in_detail);
            _problemDescription.setHintTextColor(getResources().getColor(R.color.support_red_hint));
        }
        else{
            _moreLessView.setPadding(0, 0, 0, _diff);
            _moreLessText.setText(R.string.more);
            enableListScroll(_listView,false);
            _listView.smoothScrollToPosition(0);
        }
        if(_expandIndicator != null){
            _expandIndicator.animate().rotation(rotationAngle)
                    .setDuration(300)
                    .start();
        }
    }

    private void enableListScroll(ListView listVew, boolean enabled){
        // Only ACTION_MOVE is consumed, so taps on rows, including the version row, still reach
        // the list. The enabled listener consumes nothing.
        if(!enabled){
            listVew.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }});
        }
        else{
            listVew.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }});
        }
    }

    @Override
    public String getAppVersion(){
        try {
            // Any exception during the package lookup yields an empty string instead of a version
            // name.
            return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getAppVersionCode(){
        try {
            // The same lookup, with the integer versionCode turned into text; for example, 42
            // becomes "42".
            return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void enableDebugSettings() {
        getPresenter().enableUserDebugSettings();
    }

    @Override
    public void showProgressDialog() {
        // Each call creates a new spinner that the user cannot cancel, and it stays up until
        // dismissProgressDialog.
        _progressDialogRegistration = new ProgressDialog(getActivity());
        _progressDialogRegistration.setCancelable(false);
        _progressDialogRegistration.setMessage("Loading...");
        _progressDialogRegistration.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialogRegistration.setIndeterminate(true);
        _progressDialogRegistration.show();
    }

    @Override
    public void dismissProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden. The reference is cleared
        // only after a real dismiss.
        if (_progressDialogRegistration != null && _progressDialogRegistration.isShowing()) {
            _progressDialogRegistration.dismiss();
            _progressDialogRegistration = null;
        }
    }

    @Override
    public void showSignInFailedMessage() {
        // Posting through the list view runs the toast on the main thread, whichever thread calls
        // this method.
        _listView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "Sign in failed. Please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showRecorderMessage(final boolean isRecorder) {
        // Nothing happens unless the fragment is added and resumed. Otherwise a success or failure
        // toast is shown, and the name dialog opens in both cases.
        if (isAdded() && isResumed()) {
            _listView.post(new Runnable() {
                @Override
                public void run() {
                    String userMsg = isRecorder == true ? getResources().getString(R.string.recorder_user_msg_success) : getResources().getString(R.string.recorder_user_msg_failure);
                    Toast.makeText(_listView.getContext(), userMsg, Toast.LENGTH_LONG).show();

                    showRecorderNameDialog();
                }
            });
        }
    }

    private void showRecorderNameDialog() {
        // The only way out of this non-cancelable dialog is Apply, which passes the typed name,
        // possibly empty, to the presenter.
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.dialog_recorder_name, null);

        final EditText nameField = (EditText) dialogLayout.findViewById(R.id.name);
        dialogLayout.findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameField.getText().toString();
                getPresenter().setRecorderName(name);
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(dialogLayout);
        dialog.show();
    }
}
