/*
 * Shows the legal menu, with three tappable items wired to this fragment's onClick, which forwards
 * each tap to the presenter. For terms and privacy, the presenter calls back
 * StartTermsOfServiceIntent or startPrivacyPolicyIntent, which open a URL from string resources in
 * an external viewer. The EULA is routed through the navigator instead.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.legal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPFragment;

public class LegalFragment extends MVPFragment<LegalPresenter> implements LegalPresenter.LegalView, View.OnClickListener
{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_legal, container, false);
        view.findViewById(R.id.terms).setOnClickListener(this);
        view.findViewById(R.id.eula).setOnClickListener(this);
        view.findViewById(R.id.privacyPolicy).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.eula:
                getPresenter().openEula();
                break;
            case R.id.privacyPolicy:
                getPresenter().openPrivacyPolicy();
                break;
            case R.id.terms:
                getPresenter().openTermsOfService();
                break;
        }
    }

    @Override
    public void StartTermsOfServiceIntent()
    {
        // Opens the URL held in the open_sources_link resource; startActivity throws
        // ActivityNotFoundException if no app can view it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.open_sources_link))));
    }

    @Override
    public void startPrivacyPolicyIntent()
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link))));
    }
}
