/*
 * Base activity for sending a feature request or a bug report. A subclass sets reportType, fills
 * the screen in initContent and draws the header in bindHeader. onCreate creates the coroutine
 * job, inflates the binding, then calls initContent, the header and toolbar setup, hides the
 * content view and wires the send button, in that order. Sending builds a message from the
 * optional email, the typed text and any details. It passes the message to ServerRequestViewModel
 * under a feature or bug label and shows a snackbar.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.binding.ActivityRequestBinding
import app.viewmodel2.ServerRequestViewModel
import com.google.android.material.snackbar.Snackbar
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.smsautoreplytextmessagefree.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

abstract class Request : AppCompatActivity(), CoroutineScope {

	private lateinit var job: Job
	/**
	 * The scope is the job on the main dispatcher; the job is set in onCreate, so using the scope
	 * earlier throws for the uninitialised lateinit.
	 */
	override val coroutineContext: CoroutineContext get() = job + Dispatchers.Main

	/**
	 * The value 1 selects the "feature" label; every other value, including the default 0, selects
	 * "bug".
	 */
	@JvmField
	protected var reportType: Int = 0

	private val viewModel: ServerRequestViewModel by viewModels {
		ServerRequestViewModel.createFactory(application as CallsAutoresponderApplication)
	}

	private lateinit var binding: ActivityRequestBinding

	companion object

	private fun setupSendButton() {
		// Each click finishes the activity right after sendReport, whether or not anything was
		// sent.
		findViewById<Button>(R.id.btn_send).setOnClickListener {
			sendReport()
			finish()
		}
	}

	protected fun getVisibility() = View.GONE

	protected abstract fun initContent()

	protected abstract fun bindHeader(textView: TextView, imageView: ImageView, iconRes: Int?)

	/**
	 * This needs binding, so it can only run after onCreate has inflated the layout.
	 */
	private fun setupToolbar() {
		setSupportActionBar(binding.toolbar)
		supportActionBar?.title = resources.getString(R.string.app_label)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)
		binding.toolbar.navigationIcon?.setTint(resources.getColor(R.color.white))
	}

	protected fun setupHeader() {
		bindHeader(
			findViewById(R.id.text),
			findViewById(R.id.type_image),
			-1
		)
		setupToolbar()
	}

	protected fun sendReport() {
		if (binding.message.text == null || TextUtils.isEmpty(binding.message.text.toString())) {
			finish()
		}
		val label = if (reportType == 1) "feature" else "bug"
		val textMessage = binding.message.text.toString()
		var email: String? = null
		if (binding.email.text != null) {
			email = binding.email.text.toString()
		}
		val messageBuilder = StringBuilder().apply {
			if (!TextUtils.isEmpty(email)) append(" email: ").append(email).append(" ")
			append(textMessage)
			appendDetails(this)
		}
		// Only a non-empty message reaches the view model and triggers the snackbar.
		if (!TextUtils.isEmpty(textMessage)) {
			viewModel.sendMessage(label, messageBuilder.toString())
			Snackbar.make(findViewById(android.R.id.content), R.string.toast_report_sent, Snackbar.LENGTH_LONG).show()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// The job is created before super.onCreate so the scope is usable by anything launched
		// during the rest of creation.
		job = SupervisorJob()
		super.onCreate(savedInstanceState)
		binding = ActivityRequestBinding.inflate(layoutInflater)
		setContentView(binding.root)
		initContent()
		setupHeader()
		// getVisibility here is always GONE, so the content view starts hidden.
		binding.content.visibility = getVisibility()
		setupSendButton()
	}

	/**
	 * Adds nothing to the message here.
	 */
	protected fun appendDetails(messageBuilder: StringBuilder) {}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Handle the up button click
		when (item.itemId) {
			android.R.id.home -> {
				finish()
				return true
			}
		}
		return super.onOptionsItemSelected(item)
	}

}
