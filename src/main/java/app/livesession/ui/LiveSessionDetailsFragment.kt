/*
 * Shows a live-session course's details (name, description, image, duration, resources and an
 * optional coupon) using a ViewModel scoped to the host activity, so its state is shared with that
 * activity. onCreate obtains the ViewModel. onCreateView inflates the binding and wires the
 * clicks. onViewCreated starts observing course details and background state. The view binding is
 * usable only between onCreateView and onDestroyView. Both click handlers write back into the
 * shared ViewModel instead of touching the view.
 */
package app.livesession.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.core.main.databinding.LiveSessionBinding
import app.core.main.ui.modules.live.livesession.viewmodel.LiveSessionViewModel
import app.core.main.ui.utils.extensions.hide
import co.arya.wuanz.R
import co.valmera.app.data.model.liveClasses.LiveSessionCourseDetails
import com.bumptech.glide.Glide

class LiveSessionDetailsFragment : Fragment() {
    /**
     * Nullable backing field, cleared in onDestroyView so the fragment does not keep the destroyed
     * view hierarchy alive.
     */
    private var _binding: LiveSessionBinding? = null
    private lateinit var liveSessionViewModel: LiveSessionViewModel

    companion object Factory {
        fun create(): LiveSessionDetailsFragment {
            return LiveSessionDetailsFragment()
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to requireActivity() returns the same instance the activity and its other
        // fragments get, which is how these clicks and observers reach them.
        liveSessionViewModel = ViewModelProvider(requireActivity()).get(LiveSessionViewModel::class.java)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = LiveSessionBinding.inflate(inflater, container, false)
        // Safe to use binding here because _binding was assigned on the previous line.
        setupClickListeners()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers use viewLifecycleOwner, so updates stop at onDestroyView, before _binding
        // is nulled.
        observeCourseDetails()
        observeBackgroundState()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun observeBackgroundState() {
        liveSessionViewModel.getBackgroundState().observe(
            viewLifecycleOwner,
            ::applyBackgroundState
        )
    }


    private fun applyBackgroundState(isBackground: Boolean) {
        // In trial mode the method returns early and leaves the close button, header, footer and
        // background in their current state.
        if (!isAdded || liveSessionViewModel.isTrialMode) return

        if (isBackground) {
            binding.closeButton.visibility = View.GONE
            binding.headerView.visibility = View.GONE
            binding.footerView.visibility = View.GONE
            // Clears the rounded drawable first so the solid color is not drawn over a leftover
            // shape.
            binding.contentLayout.setBackgroundResource(0)
            binding.contentLayout.setBackgroundColor(
                resources.getColor(R.color.white)
            )
        } else {
            binding.closeButton.visibility = View.VISIBLE
            binding.headerView.visibility = View.VISIBLE
            binding.footerView.visibility = View.VISIBLE
            // Setting the drawable replaces the solid color applied in the background branch.
            binding.contentLayout.setBackgroundResource(
                R.drawable.less_rounded_corners
            )
        }
    }



    private fun observeCourseDetails() {
        liveSessionViewModel.getCourseDetailsLiveData().observe(
            viewLifecycleOwner,
            ::bindCourseDetails
        )
    }

    private fun bindCourseDetails(response: LiveSessionCourseDetails) {
        // Details are read back from the ViewModel, not from response. A null anywhere in the
        // chain sets the text views to null, which shows as empty.
        liveSessionViewModel.course = response.data.course
        val data = liveSessionViewModel.courseDetails

        binding.courseName.text = data?.details?.name
        binding.courseDescription.text = data?.details?.description

        Glide.with(this)
            .load(data?.details?.imageUrl)
            .placeholder(R.drawable.ic_default_placeholder_course)
            .into(binding.courseImage)

        // Unlike the course and resource images, this icon has no placeholder.
        Glide.with(this)
            .load(data?.durationText?.iconUrl)
            .into(binding.durationIcon)
        binding.durationHeading.text = data?.durationText?.heading
        binding.durationSubHeading.text = data?.durationText?.subHeading

        Glide.with(this)
            .load(data?.resourseDataText?.iconUrl)
            .placeholder(R.drawable.ic_default_placeholder_course)
            .into(binding.resourceIcon)
        binding.resourceHeading.text = data?.resourseDataText?.heading
        binding.resourceSubHeading.text = data?.resourseDataText?.subHeading

        val coupon = data?.metaData?.couponEmblem
        // When no coupon emblem exists, the whole offer group is hidden.
        if (coupon != null) {
            Glide.with(this)
                .load(coupon.iconUrl)
                .into(binding.offerIcon)
            binding.offerText.text = coupon.text
        } else {
            binding.offerGroup.hide()
        }
    }
    private fun onTrialClick(view: View) {
        // The event is tracked before the isAdded check, so it is recorded even when the fragment
        // is detached.
        liveSessionViewModel.trackEvent("@@TrialCourseLiveClass")
        if (!isAdded) return
        liveSessionViewModel.setTrialVisibility(false)
    }
    private fun onInfoClick(view: View) {
        // postValue may be called from any thread and republishes the current courseDetails to
        // observers of courseDetailsData.
        liveSessionViewModel.courseDetailsData.postValue(liveSessionViewModel.courseDetails)
    }

    private fun setupClickListeners() {
        binding.closeButton.setOnClickListener(::onTrialClick)
        binding.viewDetailsButton.setOnClickListener(::onInfoClick)
    }

    /**
     * checkNotNull throws IllegalStateException if this is read before onCreateView or after
     * onDestroyView.
     */
    private val binding get() = checkNotNull(_binding)

}
