package com.renvavo.staff.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavo.staff.ui.theme.DX

import kotlinx.coroutines.delay

/*
 * Renvavo brand motion: the Renvavo mark draws itself into existence, then a
 * bright comet keeps orbiting the closed body. Everything is vector and driven
 * off one PathMeasure, so it scales to any size with no bitmap asset.
 *
 * The mark is drawn in a square 554×554 art space with a 35-unit stroke and
 * scaled to fit the canvas.
 */

private const val ART = 554f          // square art space edge
private const val STROKE = 35f        // uniform line width in art units

val RenvavoGold = Color(0xFFFFBE00)

/** Closed "D" body in art-space coordinates. */
private fun logoPath(): Path = Path().apply {
    // The reveal grows from (203,467), the first point of the path.
    moveTo(203f, 467f); lineTo(438f, 467f); lineTo(438f, 99f); lineTo(101f, 99f); lineTo(101f, 368f)
    lineTo(262f, 368f)
    // right bulge of the inner bowl
    cubicTo(355f, 368f, 355f, 210f, 262f, 210f)
    lineTo(203f, 210f)
    close()
}

/**
 * @param size     outer square edge in dp
 * @param intro    run the one-shot first-draw reveal before settling into the loop
 *                 (used by the splash; indeterminate loaders keep `false`).
 */
@Composable
fun RenvavoLogoAnimation(
    size: Dp,
    modifier: Modifier = Modifier,
    color: Color = RenvavoGold,
    intro: Boolean = false,
) {
    // 0→1 draw-on reveal for the intro; starts at 1 for normal loading.
    val reveal = remember { Animatable(if (intro) 0f else 1f) }
    // During the intro the track starts fully opaque, so the finished outline appears at full
    // strength and then dims to 0.30. Without the intro it stays at 0.22.
    val trackAlpha = remember { Animatable(if (intro) 1f else 0.22f) }
    LaunchedEffect(intro) {
        if (intro) {
            // These run in sequence: the track only starts dimming after the 950 ms reveal
            // completes.
            reveal.animateTo(1f, tween(950, easing = FastOutSlowInEasing))
            trackAlpha.animateTo(0.30f, tween(450))
        }
    }

    val t = rememberInfiniteTransition(label = "renvavo-logo")
    // 0→1 over one lap — drives the rotating segment.
    val head by t.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(1400, easing = LinearEasing)),
        label = "head",
    )
    // Gentle pulse so the loader is alive even before it finishes drawing.
    val breathe by t.animateFloat(
        0.94f, 1f,
        infiniteRepeatable(tween(700, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "breathe",
    )

    val path = remember { logoPath() }
    // forceClosed = true counts the closing edge from (203,210) back to (203,467) in length, so
    // the reveal and comet both cover it.
    val measure = remember { PathMeasure().apply { setPath(path, true) } }
    val segment = remember { Path() }

    Canvas(
        modifier = modifier
            .size(size)
            .scale(breathe),
    ) {
        // This is a uniform fit to the shorter side. For a 300×200 px canvas, s = 200/554 ≈ 0.361,
        // and dx = (300 − 200)/2 = 50 centers the art horizontally.
        val s = this.size.minDimension / ART
        val dx = (this.size.width - ART * s) / 2f
        val dy = (this.size.height - ART * s) / 2f

        translate(dx, dy) {
            scale(s, s, pivot = Offset.Zero) {
                // Square caps and miter joins for the base track.
                val stroke = Stroke(
                    width = STROKE,
                    cap = StrokeCap.Square,
                    join = StrokeJoin.Miter,
                )

                // While revealing, only the partial outline is drawn, with no track and no comet.
                if (reveal.value < 1f) {
                    // Intro: draw the outline progressively from the path start.
                    val cut = measure.length * reveal.value
                    // Clear the reused path before appending this frame's partial outline.
                    segment.reset()
                    measure.getSegment(0f, cut, segment, true)
                    drawPath(segment, color, style = Stroke(STROKE, cap = StrokeCap.Square, join = StrokeJoin.Miter))
                } else {
                    // Faint base track so the form reads while idle.
                    drawPath(path, color.copy(alpha = trackAlpha.value), style = stroke)

                    // Bright comet orbiting the body (wraps across the seam).
                    val len = measure.length
                    val from = head * len
                    // Because from < len and the lit fraction is below 1, to stays under 2·len, so
                    // at most one wrap is ever needed.
                    val to = from + len * 0.35f   // ~35% of the path lit
                    // The segment path is remembered across frames and getSegment appends to it,
                    // so it must be cleared each frame.
                    segment.reset()
                    // Both pieces append to the same segment, so the comet crosses the seam. For
                    // example, with head 0.8 the lit range is 0.8·len to 1.15·len, drawn as
                    // [0.8·len, len] plus [0, 0.15·len].
                    if (to <= len) {
                        measure.getSegment(from, to, segment, true)
                    } else {
                        measure.getSegment(from, len, segment, true)
                        measure.getSegment(0f, to - len, segment, true)
                    }
                    // Round caps and joins set the comet apart from the square-capped, mitered
                    // track.
                    drawPath(
                        segment, color,
                        style = Stroke(STROKE, cap = StrokeCap.Round, join = StrokeJoin.Round),
                    )
                }
            }
        }
    }
}

private val RenvavoBlack = Color(0xFF000000)

/**
 * Content-area loading state: an animated Renvavo logo tile above an optional
 * message.
 */
@Composable
fun RenvavoLoading(
    modifier: Modifier = Modifier.fillMaxSize(),
    label: String? = null,
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                modifier = Modifier
                    .size(76.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(RenvavoBlack),
                contentAlignment = Alignment.Center,
            ) {
                // A 52 dp mark inside the 76 dp tile leaves a 12 dp margin on each side.
                RenvavoLogoAnimation(size = 52.dp)
            }
            // The spacer is added only with a label, so an unlabeled tile has no trailing gap.
            if (label != null) {
                Spacer(Modifier.height(12.dp))
                Text(label, color = DX.muted, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Full-screen brand opener: big Renvavo mark drawing itself, the app name, and a
 * tagline that fade/slide in.
 *
 * @param version app version string shown as a small footer (blank hides it).
 */
@Composable
fun RenvavoSplash(version: String = "") {
    val appName = remember { Animatable(0f) }
    val tagline = remember { Animatable(0f) }

    LaunchedEffect(Unit) {
        // The start times are staggered so that the name (450–950 ms) ends with the logo reveal,
        // and the tagline follows at 750–1250 ms.
        delay(450)
        appName.animateTo(1f, tween(500, easing = FastOutSlowInEasing))
    }
    LaunchedEffect(Unit) {
        delay(750)
        tagline.animateTo(1f, tween(500, easing = FastOutSlowInEasing))
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(RenvavoBlack),
        contentAlignment = Alignment.Center,
    ) {
        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            RenvavoLogoAnimation(size = 140.dp, intro = true)
            Spacer(Modifier.height(28.dp))
            Text(
                "Renvavo Staff",
                color = Color.White,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.graphicsLayer {
                    alpha = appName.value
                    // graphicsLayer translation is in pixels, so the name rises from 24 px below
                    // its place to rest at 0.
                    translationY = (1f - appName.value) * 24f
                },
            )
            Spacer(Modifier.height(6.dp))
            Text(
                "Attendance · Leads · Tasks",
                color = RenvavoGold,
                fontSize = 14.sp,
                letterSpacing = 1.sp,
                modifier = Modifier.graphicsLayer {
                    alpha = tagline.value
                    // The tagline rises 18 px, and the footer shares its alpha.
                    translationY = (1f - tagline.value) * 18f
                },
            )
        }

        // Footer: brand line + version, fades in with the tagline.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 36.dp)
                .graphicsLayer { alpha = tagline.value },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Acme Studio Works", color = Color(0xFF94A3B8), fontSize = 12.sp)
            // A blank or whitespace-only version hides the version line.
            if (version.isNotBlank()) {
                Text("v$version", color = DX.muted, fontSize = 11.sp)
            }
        }
    }
}
