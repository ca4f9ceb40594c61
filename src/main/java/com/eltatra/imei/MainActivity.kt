/*
 * Shows the device's IMEI on screen once the phone-state permission is granted, and lets the user
 * copy it to the clipboard or share it through a chooser. onCreate either requests the permission
 * or reads the identifier at once. When a request is needed, onRequestPermissionsResult finishes
 * the read or stores a refusal message. Both buttons read the shared strImei field, so they act on
 * whatever it holds when clicked, which is null before any result arrives. A banner ad is loaded
 * into the layout and destroyed with the activity.
 */
package com.eltatra.imei

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.facebook.ads.AdSize
import com.facebook.ads.AdView

class MainActivity : AppCompatActivity() {

    /**
     * Request code that onRequestPermissionsResult matches to recognise this activity's own
     * permission request.
     */
    val REQUEST_CODE = 100
    /**
     * Holds the identifier, or the refusal text after a denial; it stays null while the permission
     * request is pending.
     */
    var strImei: String? = null
    private var adView: AdView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        var permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        // Without the grant, the read is deferred to onRequestPermissionsResult, and the label
        // keeps its layout text until then.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf<String>(android.Manifest.permission.READ_PHONE_STATE),REQUEST_CODE)
        }
        else
        {
            strImei = this.readImei(this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
            val lblIMEINumber = this.findViewById<TextView>(R.id.lblIMEINumber)
            lblIMEINumber.text = "IMEI Number : \n"+strImei
        }

        val btnCopy = this.findViewById<Button>(R.id.btnCopy)
        btnCopy.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The label "imei" only describes the clip; the pasted text is whatever strImei
                // holds at click time.
                val clipData = ClipData.newPlainText("imei", strImei)
                clipboardManager.setPrimaryClip(clipData)
                Toast.makeText(this@MainActivity, "Copied", Toast.LENGTH_LONG).show()

            }
        })

        val btnShare = this.findViewById<Button>(R.id.btnShare)
        btnShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val intent=Intent(Intent.ACTION_SEND)
                intent.type="text/plain"

                val body = strImei
                val sub = "My IMEI"
                intent.putExtra(Intent.EXTRA_SUBJECT,sub)
                intent.putExtra(Intent.EXTRA_TEXT,body)
                // Wrapping the intent in a chooser makes the user pick a target app each time
                // rather than a saved default.
                startActivity(Intent.createChooser(intent,"Share via"))

            }
        })

        // The ad view is kept in a field so that onDestroy can release it.
        this.adView = AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90)
        // Add the ad view to your activity layout
        var adContainer = this.findViewById<LinearLayout>(R.id.banner_container)
        adContainer.addView(adView);

        // Request an ad
        adView!!.loadAd();
    }

    /**
     * Both callers invoke this only after the permission is confirmed granted, which is what the
     * lint suppression relies on.
     */
    @SuppressLint("MissingPermission")
    private fun readImei(telephonyManager: TelephonyManager): String? {

        // API 26 and above use getImei; older versions fall back to getDeviceId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return telephonyManager.getImei()
        }
        else
        {
            return telephonyManager.getDeviceId()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
       if (requestCode == REQUEST_CODE) {
           // An empty result array means the request was interrupted, so it counts as a denial.
           if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               strImei = this.readImei(this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
               val lblIMEINumber = this.findViewById<TextView>(R.id.lblIMEINumber)
               lblIMEINumber.text = "IMEI Number : \n" + strImei
           }
           else
           {
               // The refusal text is stored in strImei, so copy and share then pass this message
               // instead of an identifier.
               strImei = "Require permission for IMEI Number"
               val lblIMEINumber = this.findViewById<TextView>(R.id.lblIMEINumber)
               lblIMEINumber.text = "Sorry, Need Permission for IMEI Number"
           }
       }
    }

    override fun onDestroy() {
        // Releases the ad before the activity itself is torn down; the null-safe call skips this
        // if the ad was never created.
        adView?.destroy()
        super.onDestroy()
    }
}
