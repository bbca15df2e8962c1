package com.lannovo.album.uisdk.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.lannovo.album.R

/**
 * The album's text board: the text typed here joins the selection as a text item; it comes back
 * as "text_board". Empty text returns nothing.
 */
class TextBoardActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_TEXT = "text_board"

        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, TextBoardActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.album_activity_text_board)
        findViewById<View>(R.id.btnDone).setOnClickListener {
            val text = findViewById<EditText>(R.id.etText).text.toString().trim()
            if (text.isNotEmpty()) {
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_TEXT, text))
            }
            finish()
        }
    }
}
