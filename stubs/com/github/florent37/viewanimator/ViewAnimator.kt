/*
 * Stand-in for com.github.florent37:viewanimator (not served): the members SplashActivity calls,
 * animating for real with Android's animators. Each step runs after the one before it ends.
 */
package com.github.florent37.viewanimator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

interface AnimationListener {
    interface Start {
        fun onStart()
    }
}

class ViewAnimator private constructor() {
    private val steps = ArrayList<AnimationBuilder>()

    private fun add(view: View) = AnimationBuilder(this, view).also { steps.add(it) }

    fun start(): ViewAnimator {
        run(0)
        return this
    }

    private fun run(index: Int) {
        val step = steps.getOrNull(index) ?: return
        AnimatorSet().apply {
            playTogether(*step.animators.onEach { it.repeatCount = step.repeatCount }.toTypedArray())
            duration = step.duration
            startDelay = step.startDelay
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    step.startListener?.onStart()
                }

                override fun onAnimationEnd(animation: Animator) {
                    run(index + 1)
                }
            })
        }.start()
    }

    class AnimationBuilder internal constructor(private val animator: ViewAnimator, private val view: View) {
        internal val animators = ArrayList<ObjectAnimator>()
        internal var duration = 300L
        internal var startDelay = 0L
        internal var repeatCount = 0
        internal var startListener: AnimationListener.Start? = null

        fun alpha(vararg values: Float) = apply { animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, *values)) }

        /** The view rises upright, turning about its bottom edge. */
        fun standUp() = apply {
            animators.add(ObjectAnimator.ofFloat(view, View.ROTATION_X, 90f, 0f).apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        view.pivotX = view.width / 2f
                        view.pivotY = view.height.toFloat()
                    }
                })
            })
        }

        fun duration(millis: Long) = apply { duration = millis }

        fun startDelay(millis: Long) = apply { startDelay = millis }

        fun repeatCount(count: Int) = apply { repeatCount = count }

        fun onStart(listener: AnimationListener.Start) = apply { startListener = listener }

        fun thenAnimate(view: View) = animator.add(view)

        fun start() = animator.start()
    }

    companion object {
        @JvmStatic
        fun animate(view: View) = ViewAnimator().add(view)
    }
}
