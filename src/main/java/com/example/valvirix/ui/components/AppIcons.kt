/*
 * Draws a fixed set of line-art icons with Compose Canvas primitives, picking the shape from an
 * AppIconKind value. AppIcon sizes a Canvas and passes its DrawScope to drawAppIcon. drawAppIcon
 * works out one stroke width and a 24-unit grid centred in the canvas, then branches on the kind.
 * Some shapes are placed as fractions of the canvas width and height (w, h). Others use grid units
 * that go through mapX, mapY, pointAt and sizeAt, so every branch shares the same tint and stroke.
 * The small helpers wrap drawLine, drawCircle, drawRoundRect and drawArc with round caps, and
 * compute points and tangents on circles around the grid centre (12, 12) for the
 * arc-with-arrowhead icons. Nothing is cached, so each draw pass builds its Path objects anew.
 */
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
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.example.valvirix.ui.theme.Tokens
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws one icon into a Canvas of [size] dp. The tint defaults to Tokens.text2. A null strokeWidth
 * lets drawAppIcon derive the line weight from [size].
 */
@Composable
fun AppIcon(
    icon: AppIconKind,
    modifier: Modifier = Modifier,
    tint: Color = Tokens.text2,
    size: Dp = 18.dp,
    strokeWidth: Dp? = null,
) {
    // The size modifier is appended after the caller's modifier. Inside the lambda, the
    // DrawScope's own size is the measured canvas in pixels.
    Canvas(modifier = modifier.size(size)) {
        // Passes the Dp [size] as well as the scope because the Dp value is used only for the
        // default stroke weight. The pixel geometry comes from the scope's size.
        drawAppIcon(strokeWidth, size, icon, tint, this)
    }
}

// Map icon-grid coordinates (origin ox/oy, unit u) to canvas coordinates.
private fun mapX(ox: Float, u: Float, x: Float) = ox + x * u
/**
 * Example for the vertical axis: with oy = 6 and u = 2, grid y = 12 maps to 6 + 24 = 30 px.
 */
private fun mapY(oy: Float, u: Float, y: Float) = oy + y * u
/**
 * The parameter order is ox, u, oy, not ox, oy, u, and every caller in this file passes it that
 * way. Example: ox = 10, u = 2, oy = 0 and grid point (6, 3) give Offset(22, 6).
 */
private fun pointAt(ox: Float, u: Float, oy: Float, x: Float, y: Float) = Offset(mapX(ox, u, x), mapY(oy, u, y))
/**
 * A size is a distance, so it is only scaled by u and gets no origin. Example: u = 2 and 4 × 7
 * units give 8 × 14 px.
 */
private fun sizeAt(u: Float, wu: Float, hu: Float) = Size(wu * u, hu * u)

/**
 * Endpoints are already in pixels and are not mapped through the grid. The round cap extends each
 * end by half the stroke width.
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

/**
 * Draws a filled circle, since drawCircle defaults to Fill. The centre and radius are in pixels.
 */
private fun DrawScope.drawDot(tint: Color, cx: Float, cy: Float, r: Float) {
    drawCircle(
        color = tint,
        radius = r,
        center = Offset(cx, cy),
    )
}

/**
 * Works like drawSegment, but the endpoints are grid units mapped through pointAt. The stroke
 * width sw stays in pixels and is not multiplied by u.
 */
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

/**
 * Position, size and corner radius are all in grid units, and r is scaled by u on both axes. When
 * fill is true the rectangle is solid and st is ignored; otherwise st outlines it.
 */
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

/**
 * Converts a circle centred at grid (cx, cy) with radius r into the bounding box that drawArc
 * needs: top-left (cx − r, cy − r), side 2r. Angles are in degrees, with 0° pointing toward +x and
 * positive sweeps running clockwise on screen because y grows downward. useCenter = false draws
 * only the curve, with no wedge lines to the centre.
 */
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
    // Shares drawArcAt's angle convention, so a ringPoint at the same radius and angle lands
    // exactly on the arc's end.
    drawArcAt(tint, st, u, ox, oy, 12f, 12f, r, startDeg, sweepDeg)
}

/**
 * Returns a point in grid units, not pixels, on a circle of radius r around (12, 12). Example: r =
 * 8 at 0° gives (20, 12); at 90° it gives (12, 20), which is below the centre on screen.
 */
private fun ringPoint(r: Float, deg: Float): Pair<Float, Float> {
    val rad = deg * PI.toFloat() / 180f
    return 12f + r * cos(rad) to 12f + r * sin(rad)
}

/**
 * Returns the unit tangent in the direction of increasing angle, which is clockwise on screen. At
 * 0° it is (0, 1), pointing down from the circle's rightmost point. drawHead and drawHeadSolid
 * rely on it being unit length, because they scale it by len.
 */
private fun tangentCw(deg: Float): Pair<Float, Float> {
    val rad = deg * PI.toFloat() / 180f
    return -sin(rad) to cos(rad)
}

/**
 * The reverse tangent, pointing toward decreasing angles (counter-clockwise on screen).
 */
private fun tangentCcw(deg: Float): Pair<Float, Float> {
    val (a, b) = tangentCw(deg)
    return -a to -b
}

// Arrow head at (tx, ty) pointing along (dx, dy): two strokes rotated 0.62 rad either way.
private fun DrawScope.drawHead(tint: Color, sw: Float, ox: Float, u: Float, oy: Float, tx: Float, ty: Float, dx: Float, dy: Float, len: Float) {
    val a = 0.62f
    val c = cos(a)
    val sn = sin(a)
    // r1 is the reversed direction rotated by +a and r2 the reversed direction rotated by −a, so
    // both wings trail back from the tip. Example: direction (1, 0) with cos ≈ 0.814 and sin ≈
    // 0.581 gives r1 ≈ (−0.814, −0.581) and r2 ≈ (−0.814, 0.581).
    val r1x = -(dx * c - dy * sn)
    val r1y = -(dx * sn + dy * c)
    val r2x = -(dx * c + dy * sn)
    val r2y = -(-dx * sn + dy * c)
    // Both strokes start at the tip (tx, ty) and are len grid units long. They are drawn in pixels
    // at width sw.
    drawScaledLine(tint, sw, ox, u, oy, tx, ty, tx + r1x * len, ty + r1y * len)
    drawScaledLine(tint, sw, ox, u, oy, tx, ty, tx + r2x * len, ty + r2y * len)
}

/**
 * Uses the same wing geometry as drawHead, but joins the tip and both wing ends into a filled
 * triangle, so it takes no stroke width.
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
    // The tip and wing ends are mapped to pixels before they go into the Path, because Path
    // coordinates are pixels.
    val t = pointAt(ox, u, oy, tx, ty)
    path.moveTo(t.x, t.y)
    val v1 = pointAt(ox, u, oy, tx + r1x * len, ty + r1y * len)
    path.lineTo(v1.x, v1.y)
    val v2 = pointAt(ox, u, oy, tx + r2x * len, ty + r2y * len)
    path.lineTo(v2.x, v2.y)
    // close adds the back edge between the two wing ends, which completes the triangle that Fill
    // paints.
    path.close()
    drawPath(path = path, color = tint, style = Fill)
}

/**
 * Maps a ringPoint from grid units to pixels, giving a canvas point at radius r and angle deg
 * around the grid centre.
 */
private fun circlePoint(ox: Float, u: Float, oy: Float, r: Float, deg: Float): Offset {
    val (gxu, gyu) = ringPoint(r, deg)
    return pointAt(ox, u, oy, gxu, gyu)
}

// Four-pointed sparkle with edges curving in toward the center.
private fun DrawScope.drawStar(tint: Color, cx: Float, cy: Float, r: Float) {
    val path = Path()
    path.moveTo(cx, cy - r)
    path.quadraticBezierTo(cx, cy, cx + r, cy)
    path.quadraticBezierTo(cx, cy, cx, cy + r)
    path.quadraticBezierTo(cx, cy, cx - r, cy)
    path.quadraticBezierTo(cx, cy, cx, cy - r)
    path.close()
    drawPath(path = path, color = tint)
}

/**
 * Draws [icon] on a 24-unit grid centred in the canvas of [scope]; [size] sets the default stroke
 * weight when [strokeWidth] is null.
 */
private fun drawAppIcon(strokeWidth: Dp?, size: Dp, icon: AppIconKind, tint: Color, scope: DrawScope): Unit = with(scope) {
    // Inside with(scope), this.size is the canvas size in pixels. The parameter size is the Dp
    // requested by the caller, so the explicit this is needed to tell them apart.
    val w = this.size.width
    val h = this.size.height
    // 24-unit grid centred in the (possibly non-square) canvas
    val s = minOf(w, h)
    // u is one grid unit in pixels. Example: a 48 × 36 px canvas gives s = 36, u = 1.5, ox = 6 and
    // oy = 0, so the grid sits centred horizontally.
    val u = s / 24f
    val ox = (w - s) / 2f
    val oy = (h - s) / 2f
    // If we don't pass a stroke explicitly, the weight scales gently with size
    // (so it stays legible both small and large).
    val st = strokeWidth ?: (0.85f + size.value * 0.05f).dp
    // toPx uses the scope's density. sw is the pixel width shared by every segment and by the thin
    // style below.
    val sw = st.toPx()
    // The shared outline style. Round joins soften the corners where path segments meet, as in the
    // chevrons and the triangles.
    val thin = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)

    // Branches that use w and h fractions scale each axis separately, so on a non-square canvas
    // they stretch. Branches that use grid units (ox, oy, u) keep their proportions and stay
    // centred. Many w/h branches also take radii and corner sizes from w alone.
    when (icon) {
        // ── Auth & security ──
        AppIconKind.Person -> {
            // The head is a circle of radius 0.16w. The shoulders are the upper half of an oval:
            // starting at 180° and sweeping 180° runs from its left edge over the top to its right
            // edge. That half spans y from 0.52h to 0.77h.
            drawCircle(tint, radius = w * 0.16f, center = Offset(w * 0.5f, h * 0.33f), style = thin)
            drawArc(tint, startAngle = 180f, sweepAngle = 180f, useCenter = false,
                topLeft = Offset(w * 0.19f, h * 0.52f), size = Size(w * 0.62f, h * 0.5f), style = thin)
        }
        AppIconKind.Lock -> {
            // The lock body runs from 0.46h down to 0.84h.
            val bodyTop = h * 0.46f
            drawRoundRect(tint, Offset(w * 0.24f, bodyTop), Size(w * 0.52f, h * 0.38f),
                CornerRadius(w * 0.07f), style = thin)
            val sTop = h * 0.22f; val sBot = bodyTop
            // The shackle is the upper half of a circle 0.34w across. Its ends lie at the circle's
            // centre height, sTop + 0.17w, which is where the two straight legs begin before
            // running down to the body top.
            drawArc(tint, 180f, 180f, false, Offset(w * 0.33f, sTop), Size(w * 0.34f, w * 0.34f), style = thin)
            drawSegment(tint, sw, w * 0.33f, sTop + w * 0.17f, w * 0.33f, sBot)
            drawSegment(tint, sw, w * 0.67f, sTop + w * 0.17f, w * 0.67f, sBot)
            // A filled keyhole dot, placed lower than the body's vertical middle (0.65h).
            drawDot(tint, w * 0.5f, h * 0.64f, w * 0.045f)
        }
        AppIconKind.Server -> {
            // Two stacked units, each 0.26h tall, at 0.22h and 0.52h, leaving a 0.04h gap. Each
            // dot sits at the vertical middle of its unit.
            val rh = h * 0.26f
            drawRoundRect(tint, Offset(w * 0.16f, h * 0.22f), Size(w * 0.68f, rh), CornerRadius(w * 0.06f), style = thin)
            drawRoundRect(tint, Offset(w * 0.16f, h * 0.52f), Size(w * 0.68f, rh), CornerRadius(w * 0.06f), style = thin)
            drawDot(tint, w * 0.27f, h * 0.22f + rh / 2f, w * 0.035f)
            drawDot(tint, w * 0.27f, h * 0.52f + rh / 2f, w * 0.035f)
        }
        AppIconKind.Hash -> {
            // The two uprights lean: each top x is 0.08w to the right of its bottom x. The
            // crossbars sit at 0.4h and 0.62h.
            drawSegment(tint, sw, w * 0.4f, h * 0.18f, w * 0.32f, h * 0.82f)
            drawSegment(tint, sw, w * 0.68f, h * 0.18f, w * 0.6f, h * 0.82f)
            drawSegment(tint, sw, w * 0.2f, h * 0.4f, w * 0.8f, h * 0.4f)
            drawSegment(tint, sw, w * 0.18f, h * 0.62f, w * 0.78f, h * 0.62f)
        }
        // Eye and EyeOff share the lens outline. Two quadratics run from the left corner to the
        // right corner and back. With a control point at 0.16h, the top curve peaks at 0.25·0.5 +
        // 0.5·0.16 + 0.25·0.5 = 0.33h.
        AppIconKind.Eye, AppIconKind.EyeOff -> {
            val eye = Path().apply {
                moveTo(w * 0.1f, h * 0.5f)
                quadraticBezierTo(w * 0.5f, h * 0.16f, w * 0.9f, h * 0.5f)
                quadraticBezierTo(w * 0.5f, h * 0.84f, w * 0.1f, h * 0.5f)
                close()
            }
            drawPath(eye, tint, style = thin)
            drawCircle(tint, radius = w * 0.12f, center = Offset(w * 0.5f, h * 0.5f), style = thin)
            // Only EyeOff adds the slash, running from the top-left to the bottom-right.
            if (icon == AppIconKind.EyeOff) {
                drawSegment(tint, sw, w * 0.16f, h * 0.18f, w * 0.84f, h * 0.82f)
            }
        }
        AppIconKind.Check -> {
            // The path is left open, so the stroke draws just the two legs of the tick and no
            // closing edge.
            val p = Path().apply {
                moveTo(w * 0.22f, h * 0.52f)
                lineTo(w * 0.42f, h * 0.72f)
                lineTo(w * 0.80f, h * 0.28f)
            }
            drawPath(p, tint, style = thin)
        }
        // ── Actions & general ──
        AppIconKind.Globe -> {
            // The circle has radius 0.38w and spans 0.12–0.88. The meridian line spans the same
            // height, and the oval is 0.76h tall with the same vertical extent, giving the globe's
            // curved meridian.
            drawCircle(tint, radius = w * 0.38f, center = Offset(w * 0.5f, h * 0.5f), style = thin)
            drawSegment(tint, sw, w * 0.5f, h * 0.12f, w * 0.5f, h * 0.88f)
            drawSegment(tint, sw, w * 0.13f, h * 0.5f, w * 0.87f, h * 0.5f)
            drawOval(tint, Offset(w * 0.30f, h * 0.12f), Size(w * 0.40f, h * 0.76f), style = thin)
        }
        AppIconKind.Warning -> {
            // A closed triangle outline with its apex at 0.15h and its base at 0.83h.
            val tri = Path().apply {
                moveTo(w * 0.5f, h * 0.15f)
                lineTo(w * 0.9f, h * 0.83f)
                lineTo(w * 0.1f, h * 0.83f)
                close()
            }
            drawPath(tri, tint, style = thin)
            // The exclamation mark is a bar from 0.42h to 0.62h and a dot at 0.72h inside the
            // triangle.
            drawSegment(tint, sw, w * 0.5f, h * 0.42f, w * 0.5f, h * 0.62f)
            drawDot(tint, w * 0.5f, h * 0.72f, w * 0.038f)
        }
        AppIconKind.ArrowRight -> {
            // The shaft stops at 0.8w, just short of the head's tip at 0.82w. The head is an open
            // two-stroke path.
            drawSegment(tint, sw, w * 0.18f, h * 0.5f, w * 0.8f, h * 0.5f)
            val head = Path().apply {
                moveTo(w * 0.6f, h * 0.3f); lineTo(w * 0.82f, h * 0.5f); lineTo(w * 0.6f, h * 0.7f)
            }
            drawPath(head, tint, style = thin)
        }
        AppIconKind.Play -> { // outlined triangle + filled triangle
            // The triangle is in grid units with its tip at (19.6, 12). It is drawn twice: first
            // stroked, then filled.
            val tri = Path().apply {
                moveTo(mapX(ox, u, 7.8f), mapY(oy, u, 4.4f))
                lineTo(mapX(ox, u, 19.6f), mapY(oy, u, 12.0f))
                lineTo(mapX(ox, u, 7.8f), mapY(oy, u, 19.6f))
                close()
            }
            // The outline uses 1.4 × sw with round joins, so it spreads 0.7·sw beyond each edge
            // and rounds the corners. Example: sw = 4 px gives a 5.6 px stroke.
            drawPath(tri, tint, style = Stroke(sw * 1.4f, cap = StrokeCap.Round, join = StrokeJoin.Round))
            // The fill pass uses the same three vertices with the default Fill, covering the
            // interior the stroke leaves open.
            drawPath(Path().apply {
                moveTo(mapX(ox, u, 7.8f), mapY(oy, u, 4.4f))
                lineTo(mapX(ox, u, 19.6f), mapY(oy, u, 12.0f))
                lineTo(mapX(ox, u, 7.8f), mapY(oy, u, 19.6f))
                close()
            }, tint)
        }
        AppIconKind.Help -> {
            // The question mark's hook rises from (0.38w, 0.42h) over the top at 0.29h, curves
            // back to the centre at 0.55h, then drops straight to 0.63h. The dot below it is at
            // 0.73h.
            drawCircle(tint, radius = w * 0.4f, center = Offset(w * 0.5f, h * 0.5f), style = thin)
            val q = Path().apply {
                moveTo(w * 0.38f, h * 0.42f)
                quadraticBezierTo(w * 0.38f, h * 0.29f, w * 0.5f, h * 0.29f)
                quadraticBezierTo(w * 0.63f, h * 0.29f, w * 0.63f, h * 0.42f)
                quadraticBezierTo(w * 0.63f, h * 0.52f, w * 0.5f, h * 0.55f)
                lineTo(w * 0.5f, h * 0.63f)
            }
            drawPath(q, tint, style = thin)
            drawDot(tint, w * 0.5f, h * 0.73f, w * 0.04f)
        }
        AppIconKind.Link -> {
            // Each link is a pill, because its corner radius 0.1h is half its 0.20h height. The
            // two overlap between 0.44w and 0.56w. Rotating by −45° about the centre turns the
            // horizontal pair so it runs from the bottom-left to the top-right.
            rotate(-45f, pivot = Offset(w * 0.5f, h * 0.5f)) {
                drawRoundRect(tint, Offset(w * 0.12f, h * 0.40f), Size(w * 0.44f, h * 0.20f),
                    CornerRadius(h * 0.1f), style = thin)
                drawRoundRect(tint, Offset(w * 0.44f, h * 0.40f), Size(w * 0.44f, h * 0.20f),
                    CornerRadius(h * 0.1f), style = thin)
            }
        }
        AppIconKind.Shield -> {
            // From the top point, straight lines go to each shoulder (0.26h) and down the sides to
            // 0.52h. Quadratics then meet at the bottom point (0.86h), and close joins the left
            // shoulder back to the top.
            val sh = Path().apply {
                moveTo(w * 0.5f, h * 0.14f)
                lineTo(w * 0.82f, h * 0.26f); lineTo(w * 0.82f, h * 0.52f)
                quadraticBezierTo(w * 0.82f, h * 0.74f, w * 0.5f, h * 0.86f)
                quadraticBezierTo(w * 0.18f, h * 0.74f, w * 0.18f, h * 0.52f)
                lineTo(w * 0.18f, h * 0.26f); close()
            }
            drawPath(sh, tint, style = thin)
        }
        AppIconKind.Tag -> {
            // A pentagon tag: a flat top edge, a right side, two slanted edges meeting at the
            // bottom point, and close back to the start. The hole is a stroked circle near the
            // top-right corner.
            val t = Path().apply {
                moveTo(w * 0.5f, h * 0.16f); lineTo(w * 0.84f, h * 0.16f)
                lineTo(w * 0.84f, h * 0.5f); lineTo(w * 0.5f, h * 0.84f); lineTo(w * 0.16f, h * 0.5f); close()
            }
            drawPath(t, tint, style = thin)
            drawCircle(tint, radius = w * 0.05f, center = Offset(w * 0.66f, h * 0.34f), style = thin)
        }
        AppIconKind.Home -> {
            // The roof and the body are separate open paths. The body has only its left, bottom
            // and right sides, with its walls starting at 0.42h under the roof.
            val roof = Path().apply {
                moveTo(w * 0.14f, h * 0.46f); lineTo(w * 0.5f, h * 0.16f); lineTo(w * 0.86f, h * 0.46f)
            }
            drawPath(roof, tint, style = thin)
            val body = Path().apply {
                moveTo(w * 0.24f, h * 0.42f); lineTo(w * 0.24f, h * 0.84f)
                lineTo(w * 0.76f, h * 0.84f); lineTo(w * 0.76f, h * 0.42f)
            }
            drawPath(body, tint, style = thin)
        }
        AppIconKind.Live -> { // broadcast: dot + arcs
            // A filled centre dot of radius 0.1w. The inner pair of arcs lies on a circle 0.48w
            // across, each sweeping 100° around the right (0°) and left (180°) sides. The outer
            // pair lies on a circle 0.80w across with 80° sweeps.
            drawDot(tint, w * 0.5f, h * 0.5f, w * 0.1f)
            drawArc(tint, -50f, 100f, false, Offset(w * 0.26f, h * 0.26f), Size(w * 0.48f, h * 0.48f), style = thin)
            drawArc(tint, 130f, 100f, false, Offset(w * 0.26f, h * 0.26f), Size(w * 0.48f, h * 0.48f), style = thin)
            drawArc(tint, -40f, 80f, false, Offset(w * 0.10f, h * 0.10f), Size(w * 0.80f, h * 0.80f), style = thin)
            drawArc(tint, 140f, 80f, false, Offset(w * 0.10f, h * 0.10f), Size(w * 0.80f, h * 0.80f), style = thin)
        }
        AppIconKind.Movie -> {
            // A box body with a slanted clapper top. The top is a parallelogram whose sides rise
            // 0.08w to the right, and the two stripes lean the same way at 0.07w.
            drawRoundRect(tint, Offset(w * 0.14f, h * 0.40f), Size(w * 0.72f, h * 0.44f),
                CornerRadius(w * 0.06f), style = thin)
            val b = Path().apply {
                moveTo(w * 0.14f, h * 0.40f); lineTo(w * 0.22f, h * 0.20f)
                lineTo(w * 0.90f, h * 0.20f); lineTo(w * 0.82f, h * 0.40f); close()
            }
            drawPath(b, tint, style = thin)
            drawSegment(tint, sw, w * 0.40f, h * 0.20f, w * 0.33f, h * 0.40f)
            drawSegment(tint, sw, w * 0.62f, h * 0.20f, w * 0.55f, h * 0.40f)
        }
        AppIconKind.Series -> {
            // A screen with two antenna lines that meet at (0.5w, 0.34h), just above the body's
            // top edge at 0.36h.
            drawRoundRect(tint, Offset(w * 0.12f, h * 0.36f), Size(w * 0.76f, h * 0.48f),
                CornerRadius(w * 0.08f), style = thin)
            drawSegment(tint, sw, w * 0.34f, h * 0.14f, w * 0.5f, h * 0.34f)
            drawSegment(tint, sw, w * 0.66f, h * 0.14f, w * 0.5f, h * 0.34f)
        }
        AppIconKind.Bell -> {
            // The outline runs from the left flare at 0.68h up to the crown at 0.18h and down to
            // the right flare. close adds the straight rim. The clapper arc starts at 0° and
            // sweeps 180° through 90°, so it draws the lower half of a small circle hanging from
            // the rim.
            val bell = Path().apply {
                moveTo(w * 0.22f, h * 0.68f)
                quadraticBezierTo(w * 0.30f, h * 0.62f, w * 0.30f, h * 0.46f)
                quadraticBezierTo(w * 0.30f, h * 0.18f, w * 0.5f, h * 0.18f)
                quadraticBezierTo(w * 0.70f, h * 0.18f, w * 0.70f, h * 0.46f)
                quadraticBezierTo(w * 0.70f, h * 0.62f, w * 0.78f, h * 0.68f)
                close()
            }
            drawPath(bell, tint, style = thin)
            drawArc(tint, 0f, 180f, false, Offset(w * 0.40f, h * 0.68f), Size(w * 0.20f, h * 0.20f), style = thin)
        }
        AppIconKind.Search -> {
            // The lens is centred at (0.44, 0.44) with radius 0.26w. The handle starts at (0.63,
            // 0.63), about 0.27w from the centre, so it begins just outside the ring.
            drawCircle(tint, radius = w * 0.26f, center = Offset(w * 0.44f, h * 0.44f), style = thin)
            drawSegment(tint, sw, w * 0.63f, h * 0.63f, w * 0.85f, h * 0.85f)
        }
        AppIconKind.Menu -> {
            // Three equal lines at 0.3h, 0.5h and 0.7h.
            drawSegment(tint, sw, w * 0.2f, h * 0.3f, w * 0.8f, h * 0.3f)
            drawSegment(tint, sw, w * 0.2f, h * 0.5f, w * 0.8f, h * 0.5f)
            drawSegment(tint, sw, w * 0.2f, h * 0.7f, w * 0.8f, h * 0.7f)
        }
        AppIconKind.Cast -> {
            // A screen outline plus a cast mark in its lower-left. The quarter arc goes from 180°
            // through 270° on a circle centred near (0.27w, 0.73h), and a filled dot sits at
            // (0.18w, 0.82h).
            drawRoundRect(tint, Offset(w * 0.14f, h * 0.22f), Size(w * 0.72f, h * 0.48f),
                CornerRadius(w * 0.07f), style = thin)
            drawArc(tint, 180f, 90f, false, Offset(w * 0.10f, h * 0.56f), Size(w * 0.34f, h * 0.34f), style = thin)
            drawDot(tint, w * 0.18f, h * 0.82f, w * 0.06f)
        }
        AppIconKind.Pip -> {
            // The outer window is stroked. The inner pane is given no style, so it is drawn
            // filled.
            drawRoundRect(tint, Offset(w * 0.12f, h * 0.22f), Size(w * 0.76f, h * 0.56f),
                CornerRadius(w * 0.07f), style = thin)
            // small pane (the mini window placed in the bottom-right corner)
            drawRoundRect(tint, Offset(w * 0.50f, h * 0.48f), Size(w * 0.32f, h * 0.24f),
                CornerRadius(w * 0.04f))
        }
        AppIconKind.Gear -> { // six teeth around a body, with a hub hole (even-odd fill)
            val teeth = 6
            val step = 360f / teeth
            val half = 17f             // half-angle of a tooth at the outer arc
            val halfFoot = 24f         // half-angle of a tooth at the base (root) arc
            val outerR = 11.2f
            val bodyR = 7.4f           // the body just hugs the base of the teeth
            val holeR = 3.5f
            // The whole tooth ring is one contour. For each tooth it visits four corners: base
            // left, tip left, tip right, base right. Lines between one tooth's base right and the
            // next tooth's base left form flat chords on the body circle. Each base spans 48° and
            // each tip 34°, leaving 12° chords between teeth, since step is 60°.
            val path = Path().apply {
                // Tooth 0 is centred at 0° (pointing right). The rest follow at 60° intervals,
                // clockwise on screen.
                for (i in 0 until teeth) {
                    val a = i * step
                    val corners = listOf(
                        circlePoint(ox, u, oy, bodyR, a - halfFoot),
                        circlePoint(ox, u, oy, outerR, a - half),
                        circlePoint(ox, u, oy, outerR, a + half),
                        circlePoint(ox, u, oy, bodyR, a + halfFoot),
                    )
                    // Only the first corner starts the contour. Every later corner continues it,
                    // so the teeth and chords form a single closed outline.
                    if (i == 0) moveTo(corners[0].x, corners[0].y) else lineTo(corners[0].x, corners[0].y)
                    for (k in 1 until corners.size) lineTo(corners[k].x, corners[k].y)
                }
                // close joins the last tooth's base right (324°) to the first tooth's base left
                // (−24°), which draws the final 12° chord.
                close()
                // The hub is a 30-sided polygon of radius 3.5 units. It starts at 0°, adds
                // vertices every 12° up to 348°, and then closes.
                val hub = circlePoint(ox, u, oy, holeR, 0f)
                moveTo(hub.x, hub.y)
                for (d in 12 until 360 step 12) { val pt = circlePoint(ox, u, oy, holeR, d.toFloat()); lineTo(pt.x, pt.y) }
                close()
                // Under the even-odd rule, the hub area lies inside two contours and stays
                // unfilled whichever direction each contour runs.
                fillType = PathFillType.EvenOdd
            }
            // The gear is drawn filled with the default style, so thin is not used here.
            drawPath(path, tint)
        }
        AppIconKind.Close -> {
            // Two diagonals crossing at the centre, inset 0.26 from each edge.
            drawSegment(tint, sw, w * 0.26f, h * 0.26f, w * 0.74f, h * 0.74f)
            drawSegment(tint, sw, w * 0.74f, h * 0.26f, w * 0.26f, h * 0.74f)
        }
        AppIconKind.Exit -> {
            // The door is a bracket open on the right, drawn from the top right, left, down, then
            // right. The shaft runs right to 0.84w, and the open head's tip is at 0.86w.
            val door = Path().apply {
                moveTo(w * 0.56f, h * 0.18f); lineTo(w * 0.20f, h * 0.18f)
                lineTo(w * 0.20f, h * 0.82f); lineTo(w * 0.56f, h * 0.82f)
            }
            drawPath(door, tint, style = thin)
            drawSegment(tint, sw, w * 0.46f, h * 0.5f, w * 0.84f, h * 0.5f)
            val head = Path().apply {
                moveTo(w * 0.70f, h * 0.34f); lineTo(w * 0.86f, h * 0.5f); lineTo(w * 0.70f, h * 0.66f)
            }
            drawPath(head, tint, style = thin)
        }
        AppIconKind.Logout -> { // door + arrow pointing outward (sign out)
            // The door bracket is open on the left. The shaft runs from 0.16w to 0.54w, and the
            // head's tip points left at 0.14w.
            val door = Path().apply {
                moveTo(w * 0.44f, h * 0.18f); lineTo(w * 0.80f, h * 0.18f)
                lineTo(w * 0.80f, h * 0.82f); lineTo(w * 0.44f, h * 0.82f)
            }
            drawPath(door, tint, style = thin)
            drawSegment(tint, sw, w * 0.16f, h * 0.5f, w * 0.54f, h * 0.5f)
            val head = Path().apply {
                moveTo(w * 0.30f, h * 0.34f); lineTo(w * 0.14f, h * 0.5f); lineTo(w * 0.30f, h * 0.66f)
            }
            drawPath(head, tint, style = thin)
        }
        AppIconKind.Brightness -> {
            // A sun disc of radius 0.18w with eight rays. Each ray is the same vertical segment
            // from 0.10h to 0.22h above the centre, rotated about the centre by a multiple of 45°.
            drawCircle(tint, radius = w * 0.18f, center = Offset(w * 0.5f, h * 0.5f), style = thin)
            repeat(8) { i ->
                rotate(i * 45f, pivot = Offset(w * 0.5f, h * 0.5f)) {
                    drawSegment(tint, sw, w * 0.5f, h * 0.10f, w * 0.5f, h * 0.22f)
                }
            }
        }
        AppIconKind.Volume, AppIconKind.VolumeMute -> { // speaker
            // The speaker is a closed six-point polygon in grid units. A rectangle spanning
            // 2.8–7.2 by 9.4–14.6 flares out to a cone edge at x = 12.4, spanning 4.6–19.4.
            val sp = Path().apply {
                moveTo(mapX(ox, u, 2.8f), mapY(oy, u, 9.4f))
                lineTo(mapX(ox, u, 7.2f), mapY(oy, u, 9.4f))
                lineTo(mapX(ox, u, 12.4f), mapY(oy, u, 4.6f))
                lineTo(mapX(ox, u, 12.4f), mapY(oy, u, 19.4f))
                lineTo(mapX(ox, u, 7.2f), mapY(oy, u, 14.6f))
                lineTo(mapX(ox, u, 2.8f), mapY(oy, u, 14.6f))
                close()
            }
            drawPath(sp, tint, style = thin)
            // Volume adds two sound waves, arcs centred at (11.6, 12) with radii 4 and 7.2. Each
            // sweeps from −55° through 110°, symmetric about 0°. VolumeMute instead draws an X
            // over 14.4–19.6 by 9.4–14.6.
            if (icon == AppIconKind.Volume) {
                drawArcAt(tint, thin, u, ox, oy, 11.6f, 12f, 4.0f, -55f, 110f)
                drawArcAt(tint, thin, u, ox, oy, 11.6f, 12f, 7.2f, -55f, 110f)
            } else {
                drawScaledLine(tint, sw, ox, u, oy, 14.4f, 9.4f, 19.6f, 14.6f)
                drawScaledLine(tint, sw, ox, u, oy, 19.6f, 9.4f, 14.4f, 14.6f)
            }
        }
        // ── Player & media ──
        AppIconKind.Pause -> { // two rounded bars
            // Two filled bars, each 3.6 × 15.2 units with corner radius 1.4. Placed at x = 6.6 and
            // 13.8, they leave a 3.6-unit gap and span y 4.4–19.6. The thin style is passed but
            // ignored because fill is true.
            drawRoundedRect(tint, u, thin, ox, oy, 6.6f, 4.4f, 3.6f, 15.2f, 1.4f, true)
            drawRoundedRect(tint, u, thin, ox, oy, 13.8f, 4.4f, 3.6f, 15.2f, 1.4f, true)
        }
        AppIconKind.ChevronLeft -> { // chevron-left
            // Tip at (0.36w, 0.5h), with both arms reaching back to x = 0.62w.
            val c = Path().apply {
                moveTo(w * 0.62f, h * 0.20f); lineTo(w * 0.36f, h * 0.50f); lineTo(w * 0.62f, h * 0.80f)
            }
            drawPath(c, tint, style = thin)
        }
        AppIconKind.ChevronRight -> { // chevron-right
            // The mirror of ChevronLeft: tip at (0.64w, 0.5h), arms back at 0.38w.
            val c = Path().apply {
                moveTo(w * 0.38f, h * 0.20f); lineTo(w * 0.64f, h * 0.50f); lineTo(w * 0.38f, h * 0.80f)
            }
            drawPath(c, tint, style = thin)
        }
        AppIconKind.Refresh -> { // two opposing arcs + solid arrow heads
            // The first arc starts at 170° and sweeps 150°, ending at 320°, where a solid head is
            // drawn. The second arc is the same shape turned 180°, running from −10° to 140°. That
            // leaves two 30° gaps, each just ahead of a head.
            val r = 8f
            val headLen = 3.2f
            // first arc, arrow head at its end
            drawRing(tint, thin, u, ox, oy, r, 170f, 150f)
            val aEnd = 320f
            // ringPoint gives the arc's end in grid units. Paired with the clockwise tangent, the
            // head points in the direction of the sweep. headLen is 3.2 grid units.
            ringPoint(r, aEnd).let { (x, y) ->
                tangentCw(aEnd).let { (a, b) -> drawHeadSolid(tint, ox, u, oy, x, y, a, b, headLen) }
            }
            // second arc on the opposite side
            drawRing(tint, thin, u, ox, oy, r, -10f, 150f)
            val bEnd = 140f
            ringPoint(r, bEnd).let { (x, y) ->
                tangentCw(bEnd).let { (a, b) -> drawHeadSolid(tint, ox, u, oy, x, y, a, b, headLen) }
            }
        }
        AppIconKind.Sync -> { // two arcs with open arrow heads
            val r = 8.4f
            // The arcs run 200°→340° and 20°→160° at radius 8.4, leaving two 40° gaps. Each end
            // gets an open 2.6-unit head pointing clockwise.
            drawRing(tint, thin, u, ox, oy, r, 200f, 140f)
            val n1 = 340f
            ringPoint(r, n1).let { (x, y) ->
                tangentCw(n1).let { (a, b) -> drawHead(tint, sw, ox, u, oy, x, y, a, b, 2.6f) }
            }
            drawRing(tint, thin, u, ox, oy, r, 20f, 140f)
            val n2 = 160f
            ringPoint(r, n2).let { (x, y) ->
                tangentCw(n2).let { (a, b) -> drawHead(tint, sw, ox, u, oy, x, y, a, b, 2.6f) }
            }
        }
        AppIconKind.Replay10, AppIconKind.Forward10 -> { // arc + arrow head + "10"
            val r = 8.4f
            // A single arc starts at 308° and sweeps 284°, ending at 232°. That leaves a 76° gap
            // across the top (around 270°).
            drawRing(tint, thin, u, ox, oy, r, 308f, 284f)
            val back = icon == AppIconKind.Replay10
            // Replay10 puts its head at the arc's start (308°) using the counter-clockwise
            // tangent. Forward10 puts it at the end (232°) using the clockwise tangent. So both
            // heads point into the top gap, as mirror images.
            val tap = if (back) 308f else 232f
            val (tx, ty) = ringPoint(r, tap)
            val (dx, dy) = if (back) tangentCcw(tap) else tangentCw(tap)
            drawHead(tint, sw, ox, u, oy, tx, ty, dx, dy, 3.2f)
            // the "10"
            val st = sw * 0.7f
            drawLine(tint, pointAt(ox, u, oy, 9.9f, 9.2f), pointAt(ox, u, oy, 9.9f, 16.4f), st, cap = StrokeCap.Round) // 1
            drawLine(tint, pointAt(ox, u, oy, 8.5f, 10.6f), pointAt(ox, u, oy, 9.9f, 9.2f), st, cap = StrokeCap.Round)  // 1 diag
            drawOval(tint, pointAt(ox, u, oy, 12.2f, 9.2f), sizeAt(u, 4.2f, 7.2f),
                style = Stroke(st, cap = StrokeCap.Round, join = StrokeJoin.Round)) // 0
        }
        AppIconKind.SkipPrev -> { // "|◀" (filled)
            // A filled bar on the left and a filled triangle pointing left. No style is given, so
            // both use the default Fill.
            drawRoundRect(tint, Offset(w * 0.22f, h * 0.22f), Size(w * 0.09f, h * 0.56f), CornerRadius(w * 0.04f))
            val tri = Path().apply {
                moveTo(w * 0.80f, h * 0.22f); lineTo(w * 0.80f, h * 0.78f); lineTo(w * 0.36f, h * 0.50f); close()
            }
            drawPath(tri, tint)
        }
        AppIconKind.SkipNext -> { // "▶|" (filled)
            // The mirror of SkipPrev: the triangle points right to 0.64w, and the bar sits at
            // 0.69w.
            val tri = Path().apply {
                moveTo(w * 0.20f, h * 0.22f); lineTo(w * 0.20f, h * 0.78f); lineTo(w * 0.64f, h * 0.50f); close()
            }
            drawPath(tri, tint)
            drawRoundRect(tint, Offset(w * 0.69f, h * 0.22f), Size(w * 0.09f, h * 0.56f), CornerRadius(w * 0.04f))
        }
        AppIconKind.FastForward -> { // "▶▶" (filled)
            // Two filled triangles. The second starts at 0.50w, just past the first one's tip at
            // 0.48w.
            val t1 = Path().apply {
                moveTo(w * 0.12f, h * 0.24f); lineTo(w * 0.12f, h * 0.76f); lineTo(w * 0.48f, h * 0.50f); close()
            }
            drawPath(t1, tint)
            val t2 = Path().apply {
                moveTo(w * 0.50f, h * 0.24f); lineTo(w * 0.50f, h * 0.76f); lineTo(w * 0.86f, h * 0.50f); close()
            }
            drawPath(t2, tint)
        }
        // ── List / player controls / catalog ──
        AppIconKind.ListRows -> { // three bullets + three rows
            // The bullet radius is sw·0.62, so bullets follow the stroke weight rather than the
            // grid. The rows are 4.8 units apart at y = 7.2, 12.0 and 16.8.
            drawDot(tint, mapX(ox, u, 4.6f), mapY(oy, u, 7.2f), sw * 0.62f)
            drawDot(tint, mapX(ox, u, 4.6f), mapY(oy, u, 12.0f), sw * 0.62f)
            drawDot(tint, mapX(ox, u, 4.6f), mapY(oy, u, 16.8f), sw * 0.62f)
            drawScaledLine(tint, sw, ox, u, oy, 8.6f, 7.2f, 19.4f, 7.2f)
            drawScaledLine(tint, sw, ox, u, oy, 8.6f, 12.0f, 19.4f, 12.0f)
            drawScaledLine(tint, sw, ox, u, oy, 8.6f, 16.8f, 19.4f, 16.8f)
        }
        AppIconKind.LockOpen -> { // body + shackle swung open
            // The body outline is 13.6 × 9.6 units from (5.2, 11.2). The shackle is an arc centred
            // at (15.4, 8.2) with radius 3.4, running from 180° over the top for 150°. Its left
            // end sits at y = 8.2, above the body top at 11.2.
            drawRoundedRect(tint, u, thin, ox, oy, 5.2f, 11.2f, 13.6f, 9.6f, 2.2f)
            drawArcAt(tint, thin, u, ox, oy, 15.4f, 8.2f, 3.4f, 180f, 150f)
        }
        AppIconKind.LiveDot -> {
            // A single filled dot, radius 0.26w.
            drawDot(tint, w * 0.5f, h * 0.5f, w * 0.26f)
        }
        AppIconKind.Minus -> {
            // A horizontal stroke from 0.22w to 0.78w. Plus reuses it and adds a matching vertical
            // one.
            drawSegment(tint, sw, w * 0.22f, h * 0.5f, w * 0.78f, h * 0.5f)
        }
        AppIconKind.Plus -> {
            drawSegment(tint, sw, w * 0.22f, h * 0.5f, w * 0.78f, h * 0.5f)
            drawSegment(tint, sw, w * 0.5f, h * 0.22f, w * 0.5f, h * 0.78f)
        }
        AppIconKind.Heart, AppIconKind.HeartOutline -> { // filled or outlined heart
            // The path starts at the bottom point (0.82h). One cubic forms the left lobe up to the
            // centre dip at 0.36h, and another forms the right lobe back down. Heart fills the
            // path; HeartOutline strokes it with thin.
            val p = Path().apply {
                moveTo(w * 0.5f, h * 0.82f)
                cubicTo(w * 0.08f, h * 0.56f, w * 0.16f, h * 0.18f, w * 0.5f, h * 0.36f)
                cubicTo(w * 0.84f, h * 0.18f, w * 0.92f, h * 0.56f, w * 0.5f, h * 0.82f)
                close()
            }
            if (icon == AppIconKind.Heart) {
                drawPath(p, tint)
            } else {
                drawPath(p, tint, style = thin)
            }
        }
        AppIconKind.Download -> { // arrow down into a tray
            // The shaft ends at 0.6h, and the open head's tip is at 0.64h. The tray is an
            // open-topped bracket from 0.70h to 0.84h.
            drawSegment(tint, sw, w * 0.5f, h * 0.16f, w * 0.5f, h * 0.6f)
            val head = Path().apply {
                moveTo(w * 0.32f, h * 0.44f); lineTo(w * 0.5f, h * 0.64f); lineTo(w * 0.68f, h * 0.44f)
            }
            drawPath(head, tint, style = thin)
            val tray = Path().apply {
                moveTo(w * 0.18f, h * 0.70f); lineTo(w * 0.18f, h * 0.84f)
                lineTo(w * 0.82f, h * 0.84f); lineTo(w * 0.82f, h * 0.70f)
            }
            drawPath(tray, tint, style = thin)
        }
        AppIconKind.Sparkle -> { // a large and a small star
            // Star radii come from w and are in pixels. The large star has radius 0.3w and the
            // small one 0.16w, offset toward the bottom-right.
            drawStar(tint, w * 0.42f, h * 0.42f, w * 0.3f)
            drawStar(tint, w * 0.76f, h * 0.74f, w * 0.16f)
        }
        AppIconKind.Grid -> { // 2×2 rounded cells
            // Each cell is 0.3w square and the cells are 0.12 apart (0.14 + 0.3 = 0.44, next at
            // 0.56). Positions use w and h while sizes use only w, so the cells stay square on any
            // canvas.
            val c = w * 0.3f
            drawRoundRect(tint, Offset(w * 0.14f, h * 0.14f), Size(c, c), CornerRadius(w * 0.05f), style = thin)
            drawRoundRect(tint, Offset(w * 0.56f, h * 0.14f), Size(c, c), CornerRadius(w * 0.05f), style = thin)
            drawRoundRect(tint, Offset(w * 0.14f, h * 0.56f), Size(c, c), CornerRadius(w * 0.05f), style = thin)
            drawRoundRect(tint, Offset(w * 0.56f, h * 0.56f), Size(c, c), CornerRadius(w * 0.05f), style = thin)
        }
        AppIconKind.Trending -> { // rising zig-zag + arrow head
            // The rising zig-zag ends at (0.86w, 0.26h). The open head is a right-angle corner at
            // (0.88w, 0.26h), with arms going left and down.
            val zig = Path().apply {
                moveTo(w * 0.14f, h * 0.70f); lineTo(w * 0.38f, h * 0.44f)
                lineTo(w * 0.56f, h * 0.60f); lineTo(w * 0.86f, h * 0.26f)
            }
            drawPath(zig, tint, style = thin)
            val head = Path().apply {
                moveTo(w * 0.62f, h * 0.26f); lineTo(w * 0.88f, h * 0.26f); lineTo(w * 0.88f, h * 0.52f)
            }
            drawPath(head, tint, style = thin)
        }
        AppIconKind.Kid -> { // smiling face
            // The smile arc starts at 20° and sweeps 140° through 90°, so it draws the lower part
            // of its oval.
            drawCircle(tint, radius = w * 0.28f, center = Offset(w * 0.5f, h * 0.48f), style = thin)
            drawDot(tint, w * 0.4f, h * 0.44f, w * 0.045f)
            drawDot(tint, w * 0.6f, h * 0.44f, w * 0.045f)
            drawArc(tint, 20f, 140f, false, Offset(w * 0.36f, h * 0.44f), Size(w * 0.28f, h * 0.24f), style = thin)
        }
        AppIconKind.Expand -> { // four corners pointing outward
            val c1 = Path().apply {
                // Each corner is an L with a rounded bend. One arm is 3 units long, then 2 units
                // lead into a quadratic whose control point is the corner itself, then 3 units run
                // along the other edge. The corners sit at 3.4 and 20.6, i.e. 12 ± 8.6.
                moveTo(mapX(ox, u, 3.4f), mapY(oy, u, 8.4f))
                lineTo(mapX(ox, u, 3.4f), mapY(oy, u, 5.4f))
                quadraticTo(mapX(ox, u, 3.4f), mapY(oy, u, 3.4f), mapX(ox, u, 5.4f), mapY(oy, u, 3.4f))
                lineTo(mapX(ox, u, 8.4f), mapY(oy, u, 3.4f))
            }
            drawPath(c1, tint, style = thin)
            val c2 = Path().apply {
                moveTo(mapX(ox, u, 15.6f), mapY(oy, u, 3.4f))
                lineTo(mapX(ox, u, 18.6f), mapY(oy, u, 3.4f))
                quadraticTo(mapX(ox, u, 20.6f), mapY(oy, u, 3.4f), mapX(ox, u, 20.6f), mapY(oy, u, 5.4f))
                lineTo(mapX(ox, u, 20.6f), mapY(oy, u, 8.4f))
            }
            drawPath(c2, tint, style = thin)
            val c3 = Path().apply {
                moveTo(mapX(ox, u, 20.6f), mapY(oy, u, 15.6f))
                lineTo(mapX(ox, u, 20.6f), mapY(oy, u, 18.6f))
                quadraticTo(mapX(ox, u, 20.6f), mapY(oy, u, 20.6f), mapX(ox, u, 18.6f), mapY(oy, u, 20.6f))
                lineTo(mapX(ox, u, 15.6f), mapY(oy, u, 20.6f))
            }
            drawPath(c3, tint, style = thin)
            val c4 = Path().apply {
                moveTo(mapX(ox, u, 8.4f), mapY(oy, u, 20.6f))
                lineTo(mapX(ox, u, 5.4f), mapY(oy, u, 20.6f))
                quadraticTo(mapX(ox, u, 3.4f), mapY(oy, u, 20.6f), mapX(ox, u, 3.4f), mapY(oy, u, 18.6f))
                lineTo(mapX(ox, u, 3.4f), mapY(oy, u, 15.6f))
            }
            drawPath(c4, tint, style = thin)
        }
        AppIconKind.Minimize -> { // four corners pointing inward
            // The bend of each corner points inward, at (9.4 or 14.6, 9.4 or 14.6), i.e. 12 ± 2.6.
            // Each arm reaches 5 units toward the edges (4.4 or 19.6), with the same 2-unit
            // quadratic rounding.
            val c1 = Path().apply {
                moveTo(mapX(ox, u, 9.4f), mapY(oy, u, 4.4f))
                lineTo(mapX(ox, u, 9.4f), mapY(oy, u, 7.4f))
                quadraticTo(mapX(ox, u, 9.4f), mapY(oy, u, 9.4f), mapX(ox, u, 7.4f), mapY(oy, u, 9.4f))
                lineTo(mapX(ox, u, 4.4f), mapY(oy, u, 9.4f))
            }
            drawPath(c1, tint, style = thin)
            val c2 = Path().apply {
                moveTo(mapX(ox, u, 14.6f), mapY(oy, u, 4.4f))
                lineTo(mapX(ox, u, 14.6f), mapY(oy, u, 7.4f))
                quadraticTo(mapX(ox, u, 14.6f), mapY(oy, u, 9.4f), mapX(ox, u, 16.6f), mapY(oy, u, 9.4f))
                lineTo(mapX(ox, u, 19.6f), mapY(oy, u, 9.4f))
            }
            drawPath(c2, tint, style = thin)
            val c3 = Path().apply {
                moveTo(mapX(ox, u, 19.6f), mapY(oy, u, 14.6f))
                lineTo(mapX(ox, u, 16.6f), mapY(oy, u, 14.6f))
                quadraticTo(mapX(ox, u, 14.6f), mapY(oy, u, 14.6f), mapX(ox, u, 14.6f), mapY(oy, u, 16.6f))
                lineTo(mapX(ox, u, 14.6f), mapY(oy, u, 19.6f))
            }
            drawPath(c3, tint, style = thin)
            val c4 = Path().apply {
                moveTo(mapX(ox, u, 4.4f), mapY(oy, u, 14.6f))
                lineTo(mapX(ox, u, 7.4f), mapY(oy, u, 14.6f))
                quadraticTo(mapX(ox, u, 9.4f), mapY(oy, u, 14.6f), mapX(ox, u, 9.4f), mapY(oy, u, 16.6f))
                lineTo(mapX(ox, u, 9.4f), mapY(oy, u, 19.6f))
            }
            drawPath(c4, tint, style = thin)
        }
        AppIconKind.Info -> { // i in circle
            // A ring of radius 0.34w, a filled dot at 0.32h, and a stem from 0.46h to 0.68h.
            drawCircle(tint, radius = w * 0.34f, center = Offset(w * 0.5f, h * 0.5f), style = thin)
            drawDot(tint, w * 0.5f, h * 0.32f, w * 0.05f)
            drawSegment(tint, sw, w * 0.5f, h * 0.46f, w * 0.5f, h * 0.68f)
        }
        AppIconKind.Bolt -> { // lightning, filled
            // The bolt is a closed six-vertex zig-zag from the top tip at 0.10h to the bottom tip
            // at 0.90h, drawn filled.
            val b = Path().apply {
                moveTo(w * 0.56f, h * 0.10f); lineTo(w * 0.26f, h * 0.54f); lineTo(w * 0.48f, h * 0.54f)
                lineTo(w * 0.44f, h * 0.90f); lineTo(w * 0.74f, h * 0.46f); lineTo(w * 0.52f, h * 0.46f); close()
            }
            drawPath(b, tint)
        }
        AppIconKind.Folder -> { // tab + body
            // One closed outline. The tab's top edge runs to 0.42w, then steps down to the body's
            // top edge at 0.38h.
            val f = Path().apply {
                moveTo(w * 0.12f, h * 0.76f); lineTo(w * 0.12f, h * 0.26f)
                lineTo(w * 0.42f, h * 0.26f); lineTo(w * 0.52f, h * 0.38f)
                lineTo(w * 0.88f, h * 0.38f); lineTo(w * 0.88f, h * 0.76f); close()
            }
            drawPath(f, tint, style = thin)
        }
        AppIconKind.Star -> { // five-point star, filled
            // Ten vertices, 36° apart, starting at −90° (straight up). Even indices use the outer
            // radius 0.38w and odd ones the inner radius 0.16w. Example: i = 0 gives (cx, cy −
            // 0.38w).
            val s = Path()
            val cx = w * 0.5f; val cy = h * 0.5f
            repeat(10) { i ->
                val r = if (i % 2 == 0) w * 0.38f else w * 0.16f
                val ang = (-90f + i * 36f) * (PI.toFloat() / 180f)
                val px = cx + r * cos(ang); val py = cy + r * sin(ang)
                if (i == 0) s.moveTo(px, py) else s.lineTo(px, py)
            }
            s.close()
            drawPath(s, tint)
        }
        AppIconKind.Palette -> { // ring with three dots
            // A full 360° arc on a box 0.72 across traces a ring of radius 0.36w. Three filled
            // dots sit inside it.
            drawArc(tint, 0f, 360f, false, Offset(w * 0.14f, h * 0.14f), Size(w * 0.72f, h * 0.72f), style = thin)
            drawDot(tint, w * 0.36f, h * 0.34f, w * 0.06f)
            drawDot(tint, w * 0.62f, h * 0.34f, w * 0.06f)
            drawDot(tint, w * 0.70f, h * 0.58f, w * 0.06f)
        }
        AppIconKind.Ban -> { // circle with diagonal
            // A ring of radius 0.34w crossed by a slash from the bottom-left (0.28, 0.72) to the
            // top-right (0.72, 0.28).
            drawCircle(tint, radius = w * 0.34f, center = Offset(w * 0.5f, h * 0.5f), style = thin)
            drawSegment(tint, sw, w * 0.28f, h * 0.72f, w * 0.72f, h * 0.28f)
        }
    }
}
