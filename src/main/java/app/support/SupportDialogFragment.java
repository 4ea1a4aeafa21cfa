/*
 * Full-screen support dialog that acts as the SupportView: it lists collected info rows, lets the
 * user pick an issue or type a description, and sends Next, Back, Debug and close clicks to the
 * presenter. The info list starts collapsed, with the more/less bar padded under its first few
 * rows and scrolling blocked until the user expands it. Next is gated on non-empty text whenever
 * the general-question option or free-text mode is active, and a counter tracks the text against
 * 500 characters. It also answers presenter queries for version name, version code and firmware
 * data read from a bundled asset.
 */
package app.support;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.ixlanor.ai.sdk.cyteria.wireless.FwVersion;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.base.BaseMvpDialogFragment;
import app.listeners.ObserverAdapter;

public class SupportDialogFragment extends BaseMvpDialogFragment<SupportPresenter> implements SupportPresenter.SupportView, View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, Observer<Object>, SupportCallbacks {

    public static final int NO_FLAGS = 0;

    public ListView infoList;
    public EditText problemDescription;
    public TextView charsCounter;
    public View nextButton;
    public View backButton;
    public Button debugButton;
    public View moreLessView;
    public TextView moreLessText;
    public View moreLessButton;
    public View expandIndicator;
    /**
     * Bottom padding measured once in the first layout pass with rows, and reapplied each time the
     * list collapses.
     */
    public int overlapOffset;
    /**
     * Optional callback that onDismiss runs before the base dismissal.
     */
    public DialogInterface.OnDismissListener dismissListener;
    public RadioGroup issuesRadioGroup;
    public View problemLayout;
    public View unableToPurchaseView;

    /**
     * Disabling consumes only ACTION_MOVE, so drags do not scroll the list while taps still reach
     * it. Enabling installs a listener that consumes nothing.
     */
    public static void setListScrollEnabled(ListView view, boolean scrollEnabled) {
        if (!scrollEnabled) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
        } else {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
        }
    }

    @Override
    public String getAppVersionName() {
        try {
            // Any failure, including a missing activity, is printed and yields an empty string.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getAppVersionCode() {
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // The numeric code is returned as decimal text, and any failure gives an empty string.
            return info.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public FwVersion getFirmwareVersion() {
        // Parses the bundled fw_version.json asset with Gson. Try-with-resources closes the reader
        // and stream, and any failure returns null, which callers must check.
        Gson gson = new Gson();
        try (InputStream asset_fw_json = getActivity().getAssets().open("fw_version.json");
             JsonReader reader = new JsonReader(new InputStreamReader(asset_fw_json))) {
            return gson.fromJson(reader, FwVersion.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void showInfoItems(LinkedHashMap<String, String> items) {
        // Relies on the adapter set in onCreateView. Replaces its items with a fresh list of the
        // map's entries in map order, then refreshes the list.
        EntryListAdapter adapter = (EntryListAdapter) infoList.getAdapter();
        (adapter.items = new ArrayList<>()).addAll(items.entrySet());
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getIssueText() {
        // Fixed radio options map to their own string resources and are checked first. The typed
        // text is used for the general question or in free-text mode. With nothing checked outside
        // free-text mode, the result is empty.
        int id = issuesRadioGroup.getCheckedRadioButtonId();
        if (id == R.id.neverBeenAble) {
            return getString(R.string.I_cant_see_stud);
        } else if (id == R.id.noLongerConnects) {
            return getString(R.string.I_cant_see_pipes_wires);
        } else if (id == R.id.unableToPurchase) {
            return getString(R.string.unable_to_purchase);
        } else if (id == R.id.notSureWhichDevice) {
            return getString(R.string.i_cannot_connect);
        } else if (id == R.id.generalQuestion || presenter.isFreeTextMode()) {
            return problemDescription.getText().toString();
        } else {
            return "";
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // General question enables typing and keeps Next disabled until text exists. Any other
        // choice enables Next at once and hides the text box with INVISIBLE, so the layout keeps
        // its space.
        if (checkedId == R.id.generalQuestion) {
            problemDescription.setEnabled(true);
            nextButton.setEnabled(!TextUtils.isEmpty(problemDescription.getText().toString()));
            problemLayout.setVisibility(View.VISIBLE);
        } else {
            problemDescription.setEnabled(false);
            nextButton.setEnabled(true);
            problemLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.more_less_button) {
            int rotation = 0;
            // The state is read from the label: showing the more text, compared
            // case-insensitively, means expand, otherwise collapse. Expanding drops the padding,
            // allows scrolling and turns the indicator 180 degrees. Collapsing restores
            // overlapOffset, blocks scrolling, returns to the top and turns the indicator back to
            // 0.
            if (moreLessText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.more))) {
                moreLessView.setPadding(0, 0, 0, 0);
                moreLessText.setText(R.string.less);
                setListScrollEnabled(infoList, true);
                rotation = 180;
                problemDescription.setHint(R.string.hint_type_in_detail);
                problemDescription.setHintTextColor(getResources().getColor(R.color.support_red_hint));
            } else {
                moreLessView.setPadding(0, 0, 0, overlapOffset);
                moreLessText.setText(R.string.more);
                setListScrollEnabled(infoList, false);
                infoList.smoothScrollToPosition(0);
            }
            if (expandIndicator != null) {
                expandIndicator.animate().rotation(rotation).setDuration(300).start();
            }
        } else if (id == R.id.next) {
            presenter.onNext();
        } else if (id == R.id.back) {
            presenter.onBack();
        } else if (id == R.id.debug) {
            presenter.onDebugClicked();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.NoTitleFullScreenDialog);

        // Observers are attached only when a presenter already exists. The status stream goes to
        // onChanged, and the data stream goes through an ObserverAdapter.
        if(presenter != null) {
            presenter.getStatusLiveData().observe(this, this);
            presenter.getDataLiveData().observe(this, new ObserverAdapter(this, 5));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new FullScreenDialog(getActivity());
        Drawable cd = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.error_screen_background_black));
        // Alpha 250 out of 255 leaves the black background almost opaque.
        cd.setAlpha(250);
        dialog.getWindow().setBackgroundDrawable(cd);
        // Display cutout modes exist from API 28 on. Short-edges mode lets the dialog draw into
        // the cutout area.
        if (Build.VERSION.SDK_INT >= 28) {
            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);

        infoList = view.findViewById(R.id.info_list);
        nextButton = view.findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        debugButton = view.findViewById(R.id.debug);
        debugButton.setOnClickListener(this);

        moreLessView = view.findViewById(R.id.more_less_view);
        moreLessText = view.findViewById(R.id.more_less_text);
        moreLessButton = view.findViewById(R.id.more_less_button);
        moreLessButton.setOnClickListener(this);
        expandIndicator = view.findViewById(R.id.expand_indicator);
        charsCounter = view.findViewById(R.id.chars_counter);
        issuesRadioGroup = view.findViewById(R.id.supportIssuesRadioGroup);
        issuesRadioGroup.setOnCheckedChangeListener(this);
        unableToPurchaseView = view.findViewById(R.id.unableToPurchase);

        TextView title = view.findViewById(R.id.text_your_question_title);
        EntryListAdapter adapter = new EntryListAdapter();

        // The list starts collapsed, so scrolling stays blocked until the more/less button expands
        // it.
        setListScrollEnabled(infoList, false);

        // The debug button is made visible and enabled only when the presenter reports debug mode.
        if (presenter != null && presenter.isDebugEnabled()) {
            debugButton.setVisibility(View.VISIBLE);
            debugButton.setEnabled(true);
        }

        // Pads the more/less bar so it starts right below the last of the first three visible list rows
        infoList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for a pass in which the list has rows, since the last visible position is
                // -1 before that. It then removes itself so the padding is measured only once.
                int visibleRange = infoList.getLastVisiblePosition();
                if (visibleRange >= 0) {
                    infoList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int[] location = new int[2];
                    moreLessView.getLocationInWindow(location);
                    Rect rect = new Rect();
                    // Uses the third row at most, stepping back to an earlier child while that
                    // index holds no view. With only two rows visible it uses index 1.
                    int i = Math.min(visibleRange, 2);
                    View visibleChild = infoList.getChildAt(i);
                    while (visibleChild == null && i > 0) {
                        i--;
                        visibleChild = infoList.getChildAt(i);
                    }
                    if (visibleChild != null) {
                        visibleChild.getGlobalVisibleRect(rect);
                        // The padding is the gap from the row's bottom to the bar's top: bar top
                        // 900 and row bottom 600 give a bottom padding of 300.
                        SupportDialogFragment.this.overlapOffset = location[1] - rect.bottom;
                        moreLessView.setPadding(0, 0, 0, overlapOffset);
                    }
                }
            }
        });

        infoList.setAdapter(adapter);

        problemLayout = view.findViewById(R.id.problemDescriptionLayout);
        problemDescription = view.findViewById(R.id.problem_description);
        problemDescription.setHorizontallyScrolling(false);
        problemDescription.setMaxLines(Integer.MAX_VALUE);
        // Free-text mode hides the radio group and shows the text box, so getIssueText returns the
        // typed text.
        if (presenter.isFreeTextMode()) {
            issuesRadioGroup.setVisibility(View.GONE);
            problemLayout.setVisibility(View.VISIBLE);
        }
        problemDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Next is gated on text only in general-question or free-text mode, so typing
                // never disables Next for a fixed option.
                if (issuesRadioGroup.getCheckedRadioButtonId() == R.id.generalQuestion || presenter.isFreeTextMode()) {
                    nextButton.setEnabled(!TextUtils.isEmpty(problemDescription.getText().toString()));
                }
                int currentLength = problemDescription.getText().length();
                // Shows length over 500 and turns red at 25 or fewer left: 475 characters shows
                // red, 474 shows black.
                charsCounter.setText(String.format("%d/%d", currentLength, 500));
                if (500 - currentLength <= 25) {
                    charsCounter.setTextColor(ContextCompat.getColor(requireContext(), R.color.support_red_hint));
                } else {
                    charsCounter.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                }
            }
        });

        if (getDialog() != null &&  getDialog().getWindow() != null && getDialog().getWindow().getDecorView() != null) {
            // On any system UI visibility change, the dialog's window-focus handler is rerun with
            // true.
            getDialog().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (getDialog() != null) {
                            getDialog().onWindowFocusChanged(true);
                        }
                    }
                });
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onChanged(Object user) {
        // Only casts the value: anything that is not a UserState throws ClassCastException, and
        // nothing else happens.
        UserService.UserState userState = (UserService.UserState) user;
    }

    /**
     * The user LiveData is observed only when a view already exists. Before onCreateView, only the
     * presenter is set.
     */
    public void bindPresenter(SupportPresenter2 supportPresenter) {
        setPresenter(supportPresenter);
        if (getView() != null) {
            supportPresenter.userLiveData.observe(this, this);
        }
    }
}
