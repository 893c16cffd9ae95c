/*
 * Gives bottom sheets a single loading dialog plus toast and snackbar helpers; these need the
 * sheet attached, and the snackbar needs its view.
 */
package e.a.a.w.b

import android.app.ProgressDialog
import android.widget.Toast
import co.arya.wuanz.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.Snackbar

abstract class BaseBottomSheet : BottomSheetDialogFragment() {
    private var progressDialog: ProgressDialog? = null

    @Suppress("DEPRECATION")
    fun showLoading() {
        // Repeated calls keep one dialog; hideLoading clears it so the next call opens a fresh
        // one.
        if (progressDialog == null) progressDialog = ProgressDialog.show(requireContext(), null, getString(R.string.loading))
    }

    fun hideLoading() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun showToast(message: String?) = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()

    fun showMessage(message: String) = Snackbar.make(requireView(), message, Snackbar.LENGTH_SHORT).show()
}
