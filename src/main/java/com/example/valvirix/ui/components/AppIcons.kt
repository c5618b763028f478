package com.example.valvirix.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.example.valvirix.ui.theme.Tokens
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun AppIcon(
    icon: AppIconKind,
    modifier: Modifier = Modifier,
    tint: Color = Tokens.text2,
    size: Dp = 18.dp,
    strokeWidth: Dp? = null,
) {
    Canvas(modifier = modifier.size(size)) {
        drawAppIcon(strokeWidth, size, icon, tint, this)
    }
}

// Map icon-grid coordinates (origin ox/oy, unit u) to canvas coordinates.
private fun mapX(ox: Float, u: Float, x: Float) = ox + x * u
private fun mapY(oy: Float, u: Float, y: Float) = oy + y * u
/**
 * Argument order is (ox, u, oy), unlike mapX and mapY. With ox = 3, u = 0.75 and x = 12, mapX
 * gives 12.
 */
private fun pointAt(ox: Float, u: Float, oy: Float, x: Float, y: Float) = Offset(mapX(ox, u, x), mapY(oy, u, y))
private fun sizeAt(u: Float, wu: Float, hu: Float) = Size(wu * u, hu * u)

/**
 * Takes canvas pixels, not grid units. drawDot and drawStar do the same.
 */
private fun DrawScope.drawSegment(tint: Color, sw: Float, x1: Float, y1: Float, x2: Float, y2: Float) {
    drawLine(
        color = tint,
        start = Offset(x1, y1),
        end = Offset(x2, y2),
        strokeWidth = sw,
        cap = StrokeCap.Round,
    )
}

private fun DrawScope.drawDot(tint: Color, cx: Float, cy: Float, r: Float) {
    drawCircle(
        color = tint,
        radius = r,
        center = Offset(cx, cy),
    )
}

private fun DrawScope.drawScaledLine(
    tint: Color,
    sw: Float,
    ox: Float,
    u: Float,
    oy: Float,
    x1: Float,
    y1: Float,
    x2: Float,
    y2: Float,
) {
    drawLine(
        color = tint,
        start = pointAt(ox, u, oy, x1, y1),
        end = pointAt(ox, u, oy, x2, y2),
        strokeWidth = sw,
        cap = StrokeCap.Round,
    )
}

private fun DrawScope.drawRoundedRect(
    tint: Color,
    u: Float,
    st: Stroke,
    ox: Float,
    oy: Float,
    x: Float,
    y: Float,
    wu: Float,
    hu: Float,
    r: Float,
    fill: Boolean = false,
) {
    drawRoundRect(
        color = tint,
        topLeft = pointAt(ox, u, oy, x, y),
        size = sizeAt(u, wu, hu),
        cornerRadius = CornerRadius(r * u, r * u),
        style = if (fill) Fill else st,
    )
}

private fun DrawScope.drawArcAt(
    tint: Color,
    st: Stroke,
    u: Float,
    ox: Float,
    oy: Float,
    cx: Float,
    cy: Float,
    r: Float,
    startDeg: Float,
    sweepDeg: Float,
) {
    drawArc(
        color = tint,
        startAngle = startDeg,
        sweepAngle = sweepDeg,
        useCenter = false,
        topLeft = pointAt(ox, u, oy, cx - r, cy - r),
        size = sizeAt(u, r * 2f, r * 2f),
        style = st,
    )
}

// Arc around the grid center (12, 12).
private fun DrawScope.drawRing(tint: Color, st: Stroke, u: Float, ox: Float, oy: Float, r: Float, startDeg: Float, sweepDeg: Float) {
    drawArcAt(tint, st, u, ox, oy, 12f, 12f, r, startDeg, sweepDeg)
}

/**
 * Degrees follow drawArc: 0° is the right side and 90° is the bottom. (12, 12) is the grid center.
 */
private fun ringPoint(r: Float, deg: Float): Pair<Float, Float> {
    val rad = deg * PI.toFloat() / 180f
    return 12f + r * cos(rad) to 12f + r * sin(rad)
}

/**
 * Derivative of ringPoint with respect to the angle, giving a unit vector along increasing
 * degrees. Because y points down, this is clockwise on screen, the same direction as a positive
 * drawArc sweep. At 0° it gives (0, 1), pointing down at the rightmost point.
 */
private fun tangentCw(deg: Float): Pair<Float, Float> {
    val rad = deg * PI.toFloat() / 180f
    return -sin(rad) to cos(rad)
}

private fun tangentCcw(deg: Float): Pair<Float, Float> {
    val (a, b) = tangentCw(deg)
    return -a to -b
}

// Arrow head at (tx, ty) pointing along (dx, dy): two strokes rotated 0.62 rad either way.
private fun DrawScope.drawHead(tint: Color, sw: Float, ox: Float, u: Float, oy: Float, tx: Float, ty: Float, dx: Float, dy: Float, len: Float) {
    val a = 0.62f
    val c = cos(a)
    val sn = sin(a)
    // Each barb is (dx, dy) rotated by ±0.62 rad and then negated, so both trail back from the
    // tip. Keep (dx, dy) unit length, because len scales it directly. With d = (1, 0) and len = 2,
    // cos ≈ 0.814 and sin ≈ 0.581, so the barbs end at (tx − 1.63, ty ∓ 1.16).
    val r1x = -(dx * c - dy * sn)
    val r1y = -(dx * sn + dy * c)
    val r2x = -(dx * c + dy * sn)
    val r2y = -(-dx * sn + dy * c)
    drawScaledLine(tint, sw, ox, u, oy, tx, ty, tx + r1x * len, ty + r1y * len)
    drawScaledLine(tint, sw, ox, u, oy, tx, ty, tx + r2x * len, ty + r2y * len)
}

/**
 * Same vertices as drawHead, filled as a triangle. Here points are mapped in place because
 * drawPath takes canvas coordinates.
 */
private fun DrawScope.drawHeadSolid(tint: Color, ox: Float, u: Float, oy: Float, tx: Float, ty: Float, dx: Float, dy: Float, len: Float) {
    val a = 0.62f
    val c = cos(a)
    val sn = sin(a)
    val r1x = -(dx * c - dy * sn)
    val r1y = -(dx * sn + dy * c)
    val r2x = -(dx * c + dy * sn)
    val r2y = -(-dx * sn + dy * c)
    val path = Path()
    val t = pointAt(ox, u, oy, tx, ty)
    path.moveTo(t.x, t.y)
    val v1 = pointAt(ox, u, oy, tx + r1x * len, ty + r1y * len)
    path.lineTo(v1.x, v1.y)
    val v2 = pointAt(ox, u, oy, tx + r2x * len, ty + r2y * len)
    path.lineTo(v2.x, v2.y)
    path.close()
    drawPath(path = path, color = tint, style = Fill)
}

private fun circlePoint(ox: Float, u: Float, oy: Float, r: Float, deg: Float): Offset {
    val (gxu, gyu) = ringPoint(r, deg)
    return pointAt(ox, u, oy, gxu, gyu)
}

// Four-pointed sparkle with edges curving in toward the center.
private fun DrawScope.drawStar(tint: Color, cx: Float, cy: Float, r: Float) {
    val path = Path()
    path.moveTo(cx, cy - r)
    // Control points sit at the center, which pulls each edge inward. drawPath defaults to a fill.
    path.quadraticBezierTo(cx, cy, cx + r, cy)
    path.quadraticBezierTo(cx, cy, cx, cy + r)
    path.quadraticBezierTo(cx, cy, cx - r, cy)
    path.quadraticBezierTo(cx, cy, cx, cy - r)
    path.close()
    drawPath(path = path, color = tint)
}
