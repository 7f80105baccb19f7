/*
 * Shows a bold title and a body text in a Compose column hosted by a Fragment. newInstance stores
 * both strings in the arguments Bundle. onCreateView reads them back, using fixed defaults when
 * they are absent, and renders PlaceholderContent inside a ComposeView.
 */
package com.priratra.xiniubox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment

class PlaceholderFragment : Fragment() {
    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_CONTENT = "content"

        fun newInstance(title: String, content: String): PlaceholderFragment {
            return PlaceholderFragment().apply {
                // Values go through arguments rather than a constructor so the framework can
                // restore them when it recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_CONTENT, content)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The defaults apply when there is no arguments Bundle or when a key is missing.
        val title = arguments?.getString(ARG_TITLE) ?: "默认标题"
        val content = arguments?.getString(ARG_CONTENT) ?: "默认内容"

        return ComposeView(requireContext()).apply {
            setContent {
                PlaceholderContent(title, content)
            }
        }
    }
}

@Composable
fun PlaceholderContent(title: String, content: String) {
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text(text = title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // The top padding separates the body from the 20sp title.
        Text(text = content, fontSize = 15.sp, modifier = Modifier.padding(top = 12.dp))
    }
}
