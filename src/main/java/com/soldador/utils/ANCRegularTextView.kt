package com.soldador.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The text view of the menu entries.
 */
class ANCRegularTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
