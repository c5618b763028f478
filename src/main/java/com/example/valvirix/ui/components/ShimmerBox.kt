package com.example.valvirix.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import com.example.valvirix.ui.theme.Radius

/** A loading placeholder: a surface of [shape] with the skeleton sweep. */
@Composable
fun ShimmerBox(modifier: Modifier = Modifier, shape: Shape = RoundedCornerShape(Radius.m)) {
    Box(modifier.clip(shape).shimmer())
}
