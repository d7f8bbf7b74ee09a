/*
 * Animates text by posting a Runnable on a Handler. Each delay milliseconds the Runnable shows one
 * more character of the stored text as a prefix, and it reposts itself until the whole text shows.
 * animateText resets the index and starts over, while setCharacterDelay applies from the next
 * post.
 */
package com.misabex.flashalerts;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that types its text one letter each character delay.
 */
public class Typewriter extends TextView {
    private CharSequence text;
    private int index;
    private long delay = 100;
    private final Handler handler = new Handler();
    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            setText(text.subSequence(0, ++index));
            if (index < text.length()) {
                handler.postDelayed(this, delay);
            }
        }
    };

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text) {
        this.text = text;
        index = 0;
        setText("");
        // Dropping any pending step first keeps an earlier animation from running alongside the
        // new one.
        handler.removeCallbacks(characterAdder);
        handler.postDelayed(characterAdder, delay);
    }

    public void setCharacterDelay(long millis) {
        delay = millis;
    }
}
