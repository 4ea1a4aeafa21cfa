/*
 * Shows a full-screen dialog that teaches the wall types in the given set. It builds a list of
 * pages, and after the first layout it sizes them and wires a horizontal snapping pager, tab dots,
 * and scroll and tab listeners. Listener classes in the same package read and write its public
 * fields, such as currentPosition, snapHelper and the four animator handles, so those fields are
 * shared state. Next, Learn more, Done and Skip clicks all arrive at onClick, and Done ends in
 * completeEducation, which hands control back to a GuidanceController.
 */
package learnmore;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.animation.ObjectAnimator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.material.tabs.TabLayout;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.HiddenBarsDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.ThumbnailVideoPlayer;

import app.listeners.MainFlowController;
import app.promo.PromoManager;
import app.util.WallTypeLabels;
import androidx.core.content.ContextCompat;
import app.recording.DismissDispatcher;
import guidance.GuidanceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({ "WeakerAccess", "unused" })
public final class WallEducationFragment extends DialogFragment implements View.OnClickListener
{
	// Starts a 250 ms fade of Done from 0 to 1. Any running fade-out is ended first, which snaps
	// Done to alpha 0 and lets FadeOutDoneListener show Next. The fade-in then starts only if none
	// is running and alpha is exactly 0, so calls made on every scroll frame start it just once.
	public static void fadeInDoneButton(final WallEducationFragment fragment)
	{
		if (fragment.doneFadeOutAnimator != null)
		{
			fragment.doneFadeOutAnimator.end();
		}
		if (fragment.doneFadeInAnimator == null && fragment.doneButton.getAlpha() == 0f)
		{
			final ObjectAnimator anim = ObjectAnimator.ofFloat(fragment.doneButton, "alpha", 0f, 1f);
			anim.addListener(new FadeInListener(fragment));
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(250);
			fragment.doneFadeInAnimator = anim;
			anim.start();
		}
	}

	// When true, onCreateView makes the Skip button visible; otherwise the button keeps its layout
	// visibility.
	public final boolean skippable;
	public final PromoManager prefs;
	// Decides which pages are built, which plural header text is shown, and whether a
	// lath-and-plaster page gets view type 1 or 2.
	public final Set<WallTypes> wallTypes;
	public final MainFlowController activityHolder;
	public final WallEducationCallback callback;
	// Set on the first layout pass in onActivityCreated; Next clicks, the scroll listener and the
	// tab listener read it, so they assume that layout has already run.
	public SnapController snapHelper;
	// Index of the page the pager last settled on; WallScrollListener updates it, and
	// onBindViewHolder plays video only on this page.
	public int currentPosition = 0;
	public RecyclerView recyclerView;
	public TabLayout pagerIndicator;
	// Null until the first layout pass, which is why onPause and onResume test it.
	public PagesAdapter adapter;
	public View nextButton;
	public View learnMoreButton;
	public View doneButton;
	public View skipButton;
	public LearnMoreDialog educationDialog;
	public HiddenBarsDialog skipDialog;
	// Each animator field is non-null only while its fade runs. The matching listener clears it on
	// end or cancel, and callers test it so that two fades are never stacked on one button.
	public ObjectAnimator learnMoreFadeInAnimator;
	public ObjectAnimator learnMoreFadeOutAnimator;
	public ObjectAnimator doneFadeInAnimator;
	public ObjectAnimator doneFadeOutAnimator;

	// Only stores its arguments; views and pages are set up later, in onCreateView and
	// onActivityCreated.
	public WallEducationFragment(
			final Set<WallTypes> wallTypes,
			final MainFlowController activityHolder,
			final PromoManager preferences,
			final boolean skippable,
			final WallEducationCallback callback)
	{
		this.prefs = preferences;
		this.activityHolder = activityHolder;
		this.callback = callback;
		this.wallTypes = wallTypes;
		this.skippable = skippable;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Builds the page list from the wall types, then defers adapter and pager setup to the
		// first global layout, because the card width depends on the measured pager height.
		final List<PageItem> items = new ArrayList<>();

		// With lath and plaster present: three pages using the diyplus videos if concrete is also
		// present, otherwise two pages (drywall and lath) using the diy2 videos.
		if (this.wallTypes.contains(WallTypes.LATH_AND_PLASTER))
		{
			if (this.wallTypes.contains(WallTypes.CONCRETE))
			{
				items.add(new PageItem(
						R.string.wall_type_diyplus_studwall_drywall,
						R.string.wall_education_diyplus_stud_drywall_description,
						R.raw.wall_education_diyplus_stud_drywall,
						R.drawable.wall_education_diyplus_stud_drywall_placeholder));
				items.add(new PageItem(
						R.string.wall_type_diyplus_studwall_lath_plaster,
						R.string.wall_education_diyplus_stud_lath_description,
						R.raw.wall_education_diyplus_stud_lath,
						R.drawable.wall_education_diyplus_stud_lath_placeholder));
				items.add(new PageItem(
						R.string.wall_education_concrete_title,
						R.string.wall_education_diyplus_concrete_description,
						R.raw.wall_education_diyplus_concrete,
						R.drawable.wall_education_diyplus_concrete_placeholder));
			}
			else
			{
				items.add(new PageItem(
						R.string.wall_type_diyplus_studwall_drywall,
						R.string.wall_education_diyplus_stud_drywall_description,
						R.raw.wall_education_diy2_stud_drywall,
						R.drawable.wall_education_diy2_stud_drywall_placeholder));
				items.add(new PageItem(
						R.string.wall_type_diyplus_studwall_lath_plaster,
						R.string.wall_education_diyplus_stud_lath_description,
						R.raw.wall_education_diy2_stud_lath,
						R.drawable.wall_education_diy2_stud_lath_placeholder));
			}
		}
		else
		{
			// Without lath and plaster, drywall always comes first and concrete follows when
			// present.
			items.add(new PageItem(
					R.string.wall_type_diy_drywall,
					R.string.wall_education_diy_drywall_description,
					R.raw.wall_education_diy_drywall,
					R.drawable.wall_education_diy_drywall_placeholder));
			if (this.wallTypes.contains(WallTypes.CONCRETE))
			{
				items.add(new PageItem(
						R.string.wall_education_concrete_title,
						R.string.wall_education_diy_concrete_description,
						R.raw.wall_education_diy_concrete,
						R.drawable.wall_education_diy_concrete_placeholder));
			}
			// The extra lath-and-plaster page is offered only when concrete made two pages and the
			// remote config flag is on; it gets view type 1, since the set lacks LATH_AND_PLASTER.
			if (items.size() > 1)
			{
				final Boolean showLathAndPlaster = Boolean.valueOf(this.prefs.remoteConfig.getBoolean("WallEducation_LathAndPlaster"));
				if (showLathAndPlaster != null && showLathAndPlaster)
				{
					items.add(new PageItem(
							R.string.wall_type_diyplus_studwall_lath_plaster,
							R.string.wall_education_diyplus_stud_lath_description,
							R.raw.wall_education_diyplus_stud_lath,
							R.drawable.wall_education_diyplus_stud_lath_placeholder));
				}
			}
		}
		this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The listener removes itself at once, so the setup below runs only on the first
				// layout.
				WallEducationFragment.this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int itemWidth;
				final Resources res = WallEducationFragment.this.recyclerView.getResources();
				final Drawable imgDrawable = res.getDrawable(R.drawable.wall_education_concrete1);
				if (imgDrawable != null)
				{
					// Worked example: a 600x400 image gives imgRatio 1.5. A card weight of 8 out
					// of 10 gives 0.8, so a 1000 px pager makes a card 800 px tall. An image
					// weight of 6 out of 10 makes the image 480 px tall, and itemWidth becomes 480
					// * 1.5 = 720 px, which keeps the image's aspect ratio.
					final float imgRatio = (float) imgDrawable.getIntrinsicWidth() / (float) imgDrawable.getIntrinsicHeight();
					final float itemRatio = (float) res.getInteger(R.integer.walls_education_item_card_weight) / (float) res.getInteger(R.integer.walls_education_item_weightsum);
					final float recyclerHeight = (float) WallEducationFragment.this.recyclerView.getHeight();
					final float itemHeight = recyclerHeight * itemRatio;
					final float itemImgRatio = (float) res.getInteger(R.integer.walls_education_card_item_img_weight) / (float) res.getInteger(R.integer.walls_education_card_item_weightsum);
					final float itemImgHeight = itemImgRatio * itemHeight;
					itemWidth = (int) (itemImgHeight * imgRatio);
				}
				else
				{
					// Fallback...
					itemWidth = (int) (res.getDisplayMetrics().widthPixels * 0.7f);
				}
				// The adapter and the tabs are built from the same list, so a tab index always
				// equals a page position; the tab and scroll listeners both rely on this.
				WallEducationFragment.this.adapter = new PagesAdapter(itemWidth, items, WallEducationFragment.this.wallTypes);
				// Create tabs.
				for (int i = 0; i < WallEducationFragment.this.adapter.items.size(); ++i)
				{
					WallEducationFragment.this.pagerIndicator.addTab(WallEducationFragment.this.pagerIndicator.newTab());
				}
				// A single page hides the dots.
				WallEducationFragment.this.pagerIndicator.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
				WallEducationFragment.this.pagerIndicator.addOnTabSelectedListener(new WallTabListener(WallEducationFragment.this));
				WallEducationFragment.this.recyclerView.setAdapter(WallEducationFragment.this.adapter);
				final RecyclerView pager = WallEducationFragment.this.recyclerView;
				// The page margin dimension is rounded to whole pixels and passed to
				// ItemSpacingDecoration together with the card width.
				final int pageMargin = Math.round(WallEducationFragment.this.getResources().getDimension(R.dimen.walls_education_page_margin));
				final SnapController snapController = new SnapController();
				snapController.recyclerView = pager;
				final Context context = pager.getContext();
				// The layout manager and snap helper are stored on the SnapController before the
				// fragment takes it, since onClick and the listeners fetch both from there.
				pager.setLayoutManager(snapController.layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
				(snapController.snapHelper = snapController.new PositionSnapHelper()).attachToRecyclerView(pager);
				pager.addItemDecoration(new ItemSpacingDecoration(snapController, itemWidth, pageMargin));
				WallEducationFragment.this.snapHelper = snapController;
				WallEducationFragment.this.recyclerView.addOnScrollListener(new WallScrollListener(WallEducationFragment.this));
				// Disable blinking on scroll state change.
				final SimpleItemAnimator animator = (SimpleItemAnimator) WallEducationFragment.this.recyclerView.getItemAnimator();
				if (animator != null)
				{
					animator.setSupportsChangeAnimations(false);
				}
				WallEducationFragment.this.recyclerView.setAdapter(WallEducationFragment.this.adapter);
			}
		});
	}

	// Handles clicks from Done, Next and Skip, and from Learn more once its fade-in has ended,
	// telling them apart by view id.
	@Override
	public void onClick(final View v)
	{
		final int id = v.getId();

		if (id == R.id.done)
		{
			this.completeEducation(false);
		}
		else if (id == R.id.learnMore)
		{
			// Any open Learn more dialog is dismissed first, so at most one is open.
			if (this.educationDialog != null)
			{
				this.educationDialog.dismiss();
				this.educationDialog = null;
			}
			this.educationDialog = new LearnMoreDialog(this.prefs, new DismissDispatcher(this, 2));
			this.educationDialog.show(this.getFragmentManager(), "WallsEducationDialog");
		}
		else if (id == R.id.next)
		{
			final SnapController snapController = this.snapHelper;
			final SnapHelper pageSnapHelper = snapController.snapHelper;
			final RecyclerView.LayoutManager layoutManager = snapController.layoutManager;
			// The current page is read from the snapped view rather than from currentPosition, so
			// it stays correct mid-scroll. With no snap view it is -1 and Next scrolls to page 0;
			// on the last page, for example position 2 of 3, nothing happens.
			final View snapView = pageSnapHelper.findSnapView(layoutManager);
			final int current;
			if (snapView != null)
			{
				current = layoutManager.getPosition(snapView);
			}
			else
			{
				current = -1;
			}
			if (current < (this.adapter.items.size() - 1))
			{
				this.recyclerView.smoothScrollToPosition(current + 1);
			}
		}
		else if (id == R.id.wall_education_skip_button)
		{
			if (this.skipDialog != null)
			{
				this.skipDialog.dismiss();
				this.skipDialog = null;
			}
			// Disabling Skip stops a second tap from opening another popup while this one appears.
			this.skipButton.setEnabled(false);
			final View dlgContentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_pause_wall_education, null);
			this.skipDialog = new HiddenBarsDialog(this.getActivity(), dlgContentView, R.style.NoTitleDialogWithDim);
			dlgContentView.findViewById(R.id.pause).setOnClickListener(new PopupClickListener(this, 0));
			dlgContentView.findViewById(R.id.ask_again).setOnClickListener(new PopupClickListener(this, 1));
			this.skipDialog.show();
			final Dialog dlg = this.skipDialog;
			WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
			// The popup is sized after show(), at 86% of screen width; for example, 1080 px gives
			// 928 px.
			params.width = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.86);
			dlg.getWindow().setAttributes(params);
			// Skip is enabled again after 500 ms.
			this.skipButton.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					WallEducationFragment.this.skipButton.setEnabled(true);
				}
			}, 500);
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		// Back presses go to MainActivity.handleBackPressed instead of closing the dialog, so the
		// holder's activity must be a MainActivity or the cast throws. Touches outside do not
		// cancel the dialog, and its window background is transparent.
		Dialog dialog = new FullScreenDialog(this.getActivity())
		{
			@Override
			public void onBackPressed()
			{
				((MainActivity) WallEducationFragment.this.activityHolder.activity).handleBackPressed();
			}
		};
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Inflates the layout, keeps references to the pager, the dots and the buttons, and wires
		// Done, Skip and Next to onClick; Learn more gets its listener only from
		// ShowLearnMoreListener, after it fades in.
		final View view = inflater.inflate(R.layout.walls_education, null);
		this.recyclerView = view.findViewById(R.id.recyclerView);
		this.pagerIndicator = view.findViewById(R.id.pagerIndicator);
		this.nextButton = view.findViewById(R.id.next);
		this.learnMoreButton = view.findViewById(R.id.learnMore);
		this.doneButton = view.findViewById(R.id.done);
		this.skipButton = view.findViewById(R.id.wall_education_skip_button);
		if (this.skippable)
		{
			this.skipButton.setVisibility(View.VISIBLE);
		}
		this.doneButton.setOnClickListener(this);
		this.skipButton.setOnClickListener(this);
		this.nextButton.setOnClickListener(this);
		// Populate "tvWallEducationDesc" according to the number of wall types.
		int wallQuantityPlurals = this.wallTypes.size();
		// The label is looked up by the number of wall types, so WallTypeLabels.labels needs an
		// entry at that index; the same count also picks the plural form.
		final String currWallName = WallTypeLabels.labels[wallQuantityPlurals];
		final String wallEducationPluralsTxt = this.getResources().getQuantityString(R.plurals.wall_education_text, this.wallTypes.size(), currWallName);
		TextView tvWallEducationDesc = view.findViewById(R.id.tvWallEducationDesc);
		tvWallEducationDesc.setText(wallEducationPluralsTxt);
		return view;
	}

	@Override
	public void onDismiss(final DialogInterface dialog)
	{
		// Closing this dialog also closes any Learn more dialog or skip popup it opened, so
		// neither outlives it.
		super.onDismiss(dialog);
		if (this.educationDialog != null)
		{
			this.educationDialog.dismiss();
			this.educationDialog = null;
		}
		if (this.skipDialog != null)
		{
			this.skipDialog.dismiss();
			this.skipDialog = null;
		}
	}

	@Override
	public void onPause()
	{
		// Rebinding the current page on a later layout pass lets onBindViewHolder see that the
		// fragment is no longer resumed, so it pauses the video.
		if (this.adapter != null)
		{
			this.adapter.notifyItemChanged(this.currentPosition);
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		// Same rebind on resume, so the current page's video restarts once onBindViewHolder finds
		// the fragment resumed.
		if (this.adapter != null)
		{
			this.adapter.notifyItemChanged(this.currentPosition);
		}
		super.onResume();
	}

	// skip=true records the skip request time. The callback must be a GuidanceController or the
	// cast throws. A pending flag is consumed once, in place of advancing.
	public final void completeEducation(final boolean skip)
	{
		if (this.callback != null)
		{
			final GuidanceController controller = (GuidanceController) this.callback;
			if (skip)
			{
				controller.settings.preferences.edit().putLong("PREFS_USER_WALL_EDUCATION_SKIP_REQUEST_START_TIME", System.currentTimeMillis()).apply();
			}
			controller.educationDialog.dismiss();
			if (controller.pending)
			{
				controller.pending = false;
			}
			else
			{
				controller.showWallTypeStep();
			}
		}
	}

	// Marker type with no methods; the callback is used only through a cast in completeEducation.
	public interface WallEducationCallback
	{
	}

	// Holds four resource ids for one page: the title and description strings, a raw video, and a
	// placeholder drawable shown as the thumbnail.
	public final class PageItem
	{
		public final int titleRes;
		public final int descRes;
		public final int videoRes;
		public final int thumbnailRes;

		public PageItem(final int titleRes, final int descRes, final int videoRes, final int thumbnailRes)
		{
			this.titleRes = titleRes;
			this.descRes = descRes;
			this.videoRes = videoRes;
			this.thumbnailRes = thumbnailRes;
		}
	}

	// Binds each PageItem to a card of fixed width, and starts or stops the card's video depending
	// on whether it is the current page and whether the fragment is resumed.
	public final class PagesAdapter extends RecyclerView.Adapter<PagesAdapter.PageViewHolder>
	{
		public final int itemWidth;
		public final List<PageItem> items;
		public final Set<WallTypes> wallTypes;

		public PagesAdapter(final int itemWidth, final List<PageItem> items, final Set<WallTypes> wallTypes)
		{
			this.itemWidth = itemWidth;
			this.items = items;
			this.wallTypes = wallTypes;
		}

		@Override
		public int getItemCount()
		{
			return this.items.size();
		}

		@Override
		public int getItemViewType(final int position)
		{
			// Type 2 is a lath-and-plaster page when LATH_AND_PLASTER is in the set, type 1 is the
			// same page when it is not, and type 0 is any other page. Type 1 gets the disabled
			// border, no autoplay, and is the only type for which Learn more fades in.
			if (this.items.get(position).titleRes == R.string.wall_type_diyplus_studwall_lath_plaster)
			{
				if ((this.wallTypes.contains(WallTypes.LATH_AND_PLASTER)))
				{
					return 2;
				}
				return 1;
			}
			return 0;
		}

		@Override
		public void onBindViewHolder(final PageViewHolder holder, @SuppressWarnings("NullableProblems") final int position)
		{
			final PageItem item = this.items.get(position);
			final int pageItemType = this.getItemViewType(position);
			final int itemWidth = this.itemWidth;
			// The side margins of diyPlusOnlyText scale with the card width; for example, 720 px
			// gives (int) 61.99 = 61 px.
			final int margin = (int) (itemWidth * 0.08609272f);

			// Width is set on every bind, so each card takes the computed width instead of the
			// layout's own width.
			holder.itemView.getLayoutParams().width = itemWidth;
			final Context context = holder.itemView.getContext();
			final ViewGroup.MarginLayoutParams diyOnlyTextLayoutParams = (ViewGroup.MarginLayoutParams) holder.diyPlusOnlyText.getLayoutParams();
			diyOnlyTextLayoutParams.leftMargin = margin;
			diyOnlyTextLayoutParams.rightMargin = margin;
			// The selection buttons are kept transparent on every bind, as well as in the holder
			// constructor.
			holder.selectionButtons.setAlpha(0);
			holder.titleView.setText(item.titleRes);
			holder.descView.setText(item.descRes);
			// Both branches set all three views, so a recycled holder never carries a type 1
			// overlay onto another page.
			if (pageItemType == 1)
			{
				holder.diyPlusOnlyText.setVisibility(View.VISIBLE);
				holder.frameLayout.setForeground(ContextCompat.getDrawable(context, R.drawable.wall_education_border_plaster_disabled));
				holder.plasterNotSupportedView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.diyPlusOnlyText.setVisibility(View.INVISIBLE);
				holder.frameLayout.setForeground(null);
				holder.plasterNotSupportedView.setVisibility(View.GONE);
			}
			holder.videoPlayer.setVideoResourceId(item.videoRes);
			holder.videoPlayer.setThumbnailResource(item.thumbnailRes);
			final ThumbnailVideoPlayer player = holder.videoPlayer;
			// While the fragment is resumed, only the current page of a multi-page pager plays,
			// and never a type 1 page; a single page therefore never autoplays.
			if (WallEducationFragment.this.isResumed())
			{
				if (this.items.size() > 1 && WallEducationFragment.this.currentPosition == position && pageItemType != 1)
				{
					// A player is created only if none exists, muted and looping; an existing
					// player is just restarted.
					if (player.mediaPlayer == null)
					{
						player.shouldPlay = true;
						(player.mediaPlayer = MediaPlayer.create(player.getContext(), player.videoResourceId)).setOnCompletionListener(player);
						player.mediaPlayer.setOnPreparedListener(player);
						// create() returns a prepared player, so no prepared callback follows.
						player.prepared = true;
						player.mediaPlayer.setVolume(0f, 0f);
						player.mediaPlayer.setLooping(true);
						player.mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
					}
					player.startPlayback();
				}
				else
				{
					// Any other page drops its player entirely: it is stopped if playing, then
					// reset and released, and the thumbnail shows again.
					player.shouldPlay = false;
					player.prepared = false;
					player.thumbnailView.setVisibility(View.VISIBLE);
					final MediaPlayer mediaPlayer = player.mediaPlayer;
					if (mediaPlayer != null)
					{
						if (mediaPlayer.isPlaying())
						{
							player.mediaPlayer.stop();
						}
						player.mediaPlayer.reset();
						player.mediaPlayer.release();
						player.mediaPlayer = null;
					}
				}
			}
			else
			{
				// When the fragment is not resumed, the player is paused but kept, so resuming can
				// continue it without creating a new one.
				final MediaPlayer mediaPlayer = player.mediaPlayer;
				if (mediaPlayer != null && player.prepared && mediaPlayer.isPlaying())
				{
					player.mediaPlayer.pause();
				}
			}
		}

		@Override
		public PageViewHolder onCreateViewHolder(@SuppressWarnings("NullableProblems") final ViewGroup parent, final int viewType)
		{
			// Every view type uses the same layout; the type only changes what onBindViewHolder
			// does.
			final View view = LayoutInflater.from(WallEducationFragment.this.getActivity()).inflate(R.layout.walls_education_item, parent, false);
			return new PageViewHolder(view);
		}

		public final class PageViewHolder extends RecyclerView.ViewHolder
		{
			public final FrameLayout frameLayout;
			public final TextView titleView;
			public final TextView descView;
			public final TextView diyPlusOnlyText;
			public final View plasterNotSupportedView;
			public final View selectionButtons;
			public final ThumbnailVideoPlayer videoPlayer;

			public PageViewHolder(final View view)
			{
				// Looks up all card views once per holder, so these ids must exist in
				// walls_education_item.
				super(view);
				this.frameLayout = view.findViewById(R.id.frameLayout);
				this.selectionButtons = view.findViewById(R.id.tvButtonsSelection);
				this.selectionButtons.setAlpha(0);
				this.titleView = view.findViewById(R.id.tvWallEducationCardTitle);
				this.descView = view.findViewById(R.id.tvWallEducationCardDesc);
				this.diyPlusOnlyText = view.findViewById(R.id.diyPlusOnlyText);
				this.plasterNotSupportedView = view.findViewById(R.id.plasterNotSupportedView);
				this.videoPlayer = view.findViewById(R.id.thumbnailVideoPlayer);
			}
		}
	}
}
