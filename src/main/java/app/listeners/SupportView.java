/*
 * Contract for a view that opens and closes the support flow's dialogs and can open settings.
 * showInfoDialog is its one method that hands the created fragment back to the caller.
 */
package app.listeners;

import android.os.Bundle;

import app.support.SupportDialogFragment;

import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData;

import java.util.LinkedHashMap;

public interface SupportView 
{
    void dismissDialogsAboveCalling();

    void dismissAllDialogs();

    void showSupportDialog(SupportData supportData, LinkedHashMap<String, String> additionalInfo, String supportDialogFragmentName, String setupDialogFragmentName);

    void showMessageDialog(String mainMessage, String invitationMessage);

    SupportDialogFragment showInfoDialog(Bundle args, String supportDialogFragmentName);

    void onClearDialogs();

    void openSettings();
}
