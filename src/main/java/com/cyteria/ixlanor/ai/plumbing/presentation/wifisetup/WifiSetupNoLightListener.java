package com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup;

/**
 * Forwards dialog choices to the fragment's presenter. onDismiss means choosing another Cyteria,
 * and onContinue carries on with setup.
 */
public final class WifiSetupNoLightListener implements NoLightDialog.NoLightDialogListener {

    public final WifiSetupFragment fragment;

    public WifiSetupNoLightListener(WifiSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        fragment.presenter
                .onChooseAnotherCyteria();
    }

    @Override
    public void onContinue() {
        fragment.presenter
                .onContinue();
    }
}
