/*
 * Connects the activity's playback control views to a MediaPlaybackService and keeps them in step
 * with it. Button, key, slider, jog dial and volume listeners call into the service and then call
 * show. show makes the control and volume roots visible, starts the refresh cycle and reschedules
 * the hide. The Handler carries two messages: 1 hides the controls, and 2 refreshes volume and
 * progress, posting itself again while the controls are visible and no drag is running. Seeks from
 * the slider and the jog dial are held back through jogging and pendingSeekPos, which only
 * onSeekComplete clears once set. show does nothing until setService supplies a service.
 */
package com.zaltedor.yxsvideoplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.zaltedor.resources.Resources;

import java.util.Formatter;
import java.util.Locale;

/**
 * Playback controls laid out in the activity: play/pause, rewind, fast forward,
 * A-B loop points, repeat, a progress slider, a jog dial and a volume slider.
 * The controls hide after a timeout and reappear when the parent view is tapped.
 */
public final class MediaController {
	
	/**
	 * Used as the activity: the constructor and both track button listeners cast it to
	 * android.support.v4.app.i, so any other Context type throws ClassCastException.
	 */
	final Context context;
	/**
	 * Parent of the control root; disabled until onPrepared, and its touches go through
	 * touchListener.
	 */
	ViewGroup parentView;
	private View controlRoot;
	private View volumeRoot;
	private JogDial jogDial;
	private StringBuilder formatBuilder;
	private Formatter formatter;
	private ImageButton pauseButton;
	private ImageButton ffwdButton;
	private ImageButton rewButton;
	private ImageButton nextButton;
	private ImageButton prevButton;
	private ImageButton setAButton;
	private ImageButton setBButton;
	ImageButton audioTrackButton;
	ImageButton subtitleTrackButton;
	private CustomSeekBar progressBar;
	private TextView totalTimeView;
	TextView currentTimeView;
	ImageButton repeatButton;
	/**
	 * True while the progress slider is being dragged; updateProgress then leaves the bar and
	 * labels alone, the refresh cycle stops and the jog dial ignores rotation.
	 */
	boolean tracking = false;
	AudioManager audioManager;
	private ImageView volumeImage;
	private VerticalSeekBar volumeSeekBar;
	/**
	 * True during a volume slider drag, so updateVolumeBar does not move the thumb back to the
	 * stream volume under the finger.
	 */
	boolean adjustingVolume = false;
	/**
	 * Jog offsets in milliseconds: nextPosDiff gathers rotation not yet sent, prevPosDiff holds
	 * the offset of the seek last sent until a completion reports that the position moved.
	 */
	long prevPosDiff = 0;
	long nextPosDiff = 0;
	/**
	 * A-B loop points in milliseconds as the player returns them; drawn as markers in thousandths
	 * of the duration.
	 */
	long loopStart = 0;
	long loopEnd = 0;
	/**
	 * Slider target waiting to be sent by onSeekComplete, or -1 when there is none.
	 */
	long pendingSeekPos = -1;
	/**
	 * Either 0 or 1, flipped by the repeat button and pushed to the service on each flip and again
	 * in setService.
	 */
	int repeatMode = 0;
	boolean released = false;
	/**
	 * True while a seek started by the jog dial is outstanding; rotation then only adds to
	 * nextPosDiff.
	 */
	boolean jogging = false;
	/**
	 * Set by a user slider move and cleared on each seek completion; decides whether the end of a
	 * drag must wait for a completion.
	 */
	boolean seekChanged = false;
	/**
	 * Set when a drag ends with a move not yet completed; the next completion with nothing pending
	 * then calls finishSeek.
	 */
	boolean hideAfterSeek = false;
	private boolean hideTrackButtons;
	private boolean hideSkipButtons;
	private OnClickListener nextListener;
	private OnClickListener prevListener;
	private final boolean showSkipButtons;
	
	boolean visible;
	/**
	 * Null until setService; show returns early while it is null, but most listeners dereference
	 * it without a check.
	 */
	MediaPlaybackService service;

	/**
	 * Looks up every control in the activity, attaches the listeners and loads the music stream
	 * volume into the volume slider. Nothing is shown until show runs with a service set.
	 */
	public MediaController(Context context) {
		this.context = context;
    	showSkipButtons = true;
        
        // Views are found through the activity, so its layout must already be set when the
        // constructor runs.
        controlRoot = ((android.support.v4.app.i) context).findViewById(Resources.Id.controll_root);
        View v = controlRoot;
        {
            pauseButton = (ImageButton) v.findViewById(Resources.Id.pause);
            if (pauseButton != null) {
                pauseButton.requestFocus();
                pauseButton.setOnClickListener(playPauseListener);
            }

            ffwdButton = (ImageButton) v.findViewById(Resources.Id.ffwd);
            if (ffwdButton != null) {
                ffwdButton.setOnClickListener(ffwdListener);
                if (!hideSkipButtons) {
                	ffwdButton.setVisibility(showSkipButtons ? View.VISIBLE : View.GONE);
                }
            }

            rewButton = (ImageButton) v.findViewById(Resources.Id.rew);
            if (rewButton != null) {
                rewButton.setOnClickListener(rewListener);
                if (!hideSkipButtons) {
                    rewButton.setVisibility(showSkipButtons ? View.VISIBLE : View.GONE);
                }
            }

            // By default these are hidden
            nextButton = (ImageButton) v.findViewById(Resources.Id.next);
            if (nextButton != null && !hideSkipButtons && !hideTrackButtons) {
            	nextButton.setVisibility(View.GONE);
            }
            prevButton = (ImageButton) v.findViewById(Resources.Id.prev);
            if (prevButton != null && !hideSkipButtons && !hideTrackButtons) {
            	prevButton.setVisibility(View.GONE);
            }
                        
            setAButton = (ImageButton) v.findViewById(Resources.Id.set_a);
            if (setAButton != null) {
                setAButton.setOnClickListener(setAListener);
                setAButton.setOnLongClickListener(setALongClickListener);
            }

            setBButton = (ImageButton) v.findViewById(Resources.Id.set_b);
            if (setBButton != null) {
                setBButton.setOnClickListener(setBListener);
                setBButton.setOnLongClickListener(setBLongClickListener);
            }
            
            repeatButton = (ImageButton) v.findViewById(Resources.Id.repeat);
            if (repeatButton != null) {
                repeatButton.setOnClickListener(repeatListener);
            }
            
            progressBar = (CustomSeekBar) v.findViewById(Resources.Id.mediacontroller_progress);
            if (progressBar != null) {
                progressBar.setOnSeekBarChangeListener(seekListener);
                // The slider works in thousandths of the duration: progress 250 on a 120000 ms
                // video means 30000 ms.
                progressBar.setMax(1000);
            }

            totalTimeView = (TextView) v.findViewById(Resources.Id.time);
            currentTimeView = (TextView) v.findViewById(Resources.Id.time_current);
            formatBuilder = new StringBuilder();
            // formatTime reuses this one builder and empties it before each format.
            formatter = new Formatter(formatBuilder, Locale.getDefault());
            
            // The buttons are enabled only when a listener is set; both listener fields are still
            // null here, so the buttons start disabled.
            if (nextButton != null) {
            	nextButton.setOnClickListener(nextListener);
            	nextButton.setEnabled(nextListener != null);
            }

            if (prevButton != null) {
            	prevButton.setOnClickListener(prevListener);
            	prevButton.setEnabled(prevListener != null);
            }
            
        	// Jog controll
        	jogDial = (JogDial)v.findViewById(Resources.Id.jog);
        	jogDial.setJogDialChangeListener(jogListener);
            // Key events arrive here while the control root holds focus, which show requests.
            v.setOnKeyListener(keyListener);
        }

    	parentView = (ViewGroup) v.getParent();
    	if (parentView != null) {
    		// While the view is disabled its touch listener is not called, so taps cannot bring up
    		// controls before onPrepared.
    		parentView.setEnabled(false);
    		parentView.setOnTouchListener(touchListener);
    	}
    	
        // A touch on the controls themselves keeps them up: a press pushes the hide an hour away,
        // and the release sets it back to 10 seconds. Returning true consumes the event.
        v.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					show(10000);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // タッチ中は, 独自の timeout 時間の呼び出しをキャンセル
        			show(3600000);
                }
                return true;
			}
		});
        
        // Of these gesture callbacks only a single tap acts: it shows the controls for 10 seconds
        // when they are hidden and hides them when they are shown.
        gestureDetector = new android.support.v4.d.a(context, new GestureDetector.OnGestureListener() {
			
			@Override
			public void onShowPress(MotionEvent e) {}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (!visible) show(10000);
				else hide();
				return true;
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
		});
        
	    // Audio/Subtitle track button
        audioTrackButton = (ImageButton) v.findViewById(Resources.Id.audio_track);
        subtitleTrackButton = (ImageButton) v.findViewById(Resources.Id.subtitle_track);
        // Neither track button is null-checked, so the layout must contain both.
        audioTrackButton.setOnClickListener(new AudioTrackButtonListener(this));
        subtitleTrackButton.setOnClickListener(new SubtitleTrackButtonListener(this));
        
        // Volume controll
	    volumeRoot = ((android.support.v4.app.i) context).findViewById(Resources.Id.vol_controll_root);
	    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	    ((android.support.v4.app.i) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    volumeSeekBar = (VerticalSeekBar) volumeRoot.findViewById(Resources.Id.volume_seekbar);
	    volumeImage = (ImageView) volumeRoot.findViewById(Resources.Id.volume_image);
	    volumeSeekBar.setOnSeekBarChangeListener(volumeListener);
	    // The slider range is the stream's own volume steps, so a slider value passes unchanged to
	    // setStreamVolume and to the icon level.
	    volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	    volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
	
    // There are two scenarios that can trigger the seekbar listener to trigger:
    //
    // The first is the user using the touchpad to adjust the posititon of the
    // seekbar's thumb. In this case onStartTrackingTouch is called followed by
    // a number of onProgressChanged notifications, concluded by onStopTrackingTouch.
    // We're setting the field "tracking" to true while a drag is happening.
    //
    // The second scenario involves the user operating the scroll ball, in this
    // case there WON'T BE onStartTrackingTouch/onStopTrackingTouch notifications,
    // we will simply apply the updated position without suspending regular updates.
    private final OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {
    	
        // Keeps the controls up for the whole drag, drops any target left from an earlier drag and
        // stops the refresh cycle so it cannot move the thumb under the finger.
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        	show(3600000);
            tracking = true;
            hideAfterSeek = false;
            pendingSeekPos = -1;
            handler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            long duration = service.getDuration();
            // Example: progress 500 on a 90000 ms duration gives 45000 ms; the label shows this at
            // once, before the seek lands.
            long newposition = duration * progress / 1000L;
            if (currentTimeView != null)
                currentTimeView.setText(formatTime(newposition));
            seekChanged = true;
            // Each move seeks directly until the service rejects one with a negative result. From
            // then on, moves only overwrite pendingSeekPos, so the latest target wins when
            // onSeekComplete sends it.
            if (pendingSeekPos < 0) {
            	if (service.seek(newposition) < 0) {
            		// Seek was not accepted; keep the position as pending
                    pendingSeekPos = newposition;
            	}
            } else {
            	pendingSeekPos = newposition;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        	// A drag that moved the position waits for onSeekComplete before tracking is cleared;
        	// a drag with no move since the last completion finishes at once.
        	if (seekChanged) {
        		hideAfterSeek = true;
        	} else {
        		finishSeek();
        	}
        }
    };

    /**
     * Ends a slider drag: clearing tracking lets updateProgress and the refresh cycle run again,
     * and show restarts them with a 10 second hide.
     */
    void finishSeek() {
    	hideAfterSeek = false;
        tracking = false;
        show(10000);
    }

    private final OnClickListener rewListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            service.rewind();
            show(10000);
        }
    };

    private final OnClickListener ffwdListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            service.fastForward();
            show(10000);
        }
    };

    /**
     * Turns jog dial rotation into seeks. Rotation is ignored while there is no service or while
     * the slider is dragged.
     */
    private final VolumeControl jogListener =  new VolumeControl() {
        @Override
        public void onRotated(float angleDiff) {			
        	if (service == null) return;
        	if (tracking) return;
        	
        	// Prev position
			long currentPos = service.getPosition();
			long duration = service.getDuration();
			long newPos;
	        // Use 1 second per 360 degree unless seeking is progressing
			nextPosDiff += 1000f / 360f * angleDiff;
	        // While a jog seek is outstanding, rotation is only stored; the first rotation after
	        // onSeekComplete applies it.
	        if (jogging) return;
	        // Update previouse position
	        nextPosDiff += prevPosDiff;
	        prevPosDiff = 0;
	        newPos = currentPos + nextPosDiff;
	        // Example: at 58000 of 60000 ms with 5000 ms stored, the target clamps to 60000 ms and
	        // nextPosDiff is cut to 2000.
	        newPos = (newPos > duration) ? duration : ((newPos < 0) ? 0 : newPos);
	        // mNextPosDiff を, 制限したposition に合わせる
	        nextPosDiff = newPos - currentPos;
	        // Small offsets are held back: a seek is sent only past 2000 ms while playing, or past
	        // 20 ms while paused. Smaller offsets stay in nextPosDiff for later rotation.
	        long userSeekThreshold = (service.playing) ? 2000 : 20;
	        if (Math.abs(nextPosDiff) > userSeekThreshold) {
		        jogging = true;
	        	// prevPosDiff keeps the sent offset. onSeekComplete clears it when the position
	        	// moved; otherwise the next rotation adds it back so the step is not lost.
	        	prevPosDiff = nextPosDiff;
	        	nextPosDiff = 0;
	        	// Do seek
	        	if (service.seek(newPos) < 0) {
	        		jogging = false;
	        		prevPosDiff = 0;
		        }
		    }
        }

		// Pressing the dial pauses playback, drops both stored offsets and keeps the controls up.
		// Releasing brings back the 10 second hide only if the controls are showing.
		@Override
		public void onTouch(boolean released) {
            if (released) {
            	if (visible) {
            		show(10000);
            	}
            } else {
            	prevPosDiff = 0;
            	nextPosDiff = 0;
        		show(3600000);
	            if (service != null) service.pause();
	        }
		}
    };
    
    private final OnClickListener playPauseListener = new OnClickListener() {
        @Override
		public void onClick(View v) {
            if (service.playing) {
                service.pause();
            } else {
                service.play();
            }
            updatePlayButton();
            show(10000);
        }
    };

	private final OnKeyListener keyListener = new OnKeyListener() {
        @Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Key-up events and auto-repeats of these keys fall through to the timer reset at the
            // end and return false.
            if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
                if (service.playing) {
                    service.pause();
                } else {
                    service.play();
                }
                updatePlayButton();
	            show(10000);
                if (pauseButton != null) pauseButton.requestFocus();

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                if (service.playing) {
                	service.pause();
                	updatePlayButton();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // Volume keys return false at once, skipping the hide timer reset below.
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            	hide();
                return true;
            }
            
            // Reset 10 seconds
            show(10000);
            return false;
        }
    };
    
    private final OnClickListener setAListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
            if (service != null) {
            	// setPointA is given the current position and its return value is kept as A;
            	// pointB is read back too, so both markers match the player.
            	loopStart = service.player.setPointA(service.player.getCurrentPosition());
                loopEnd = service.player.pointB;
                updateLoopMarkers();
            }
            show(10000);
		}
	};

    private final OnLongClickListener setALongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
            if (service != null) {
            	// A long press moves A to 0 through the service. Unlike the click, it does not
            	// call show, so the hide timer is not reset.
            	loopStart = service.setLoopStart(0L);
                loopEnd = service.player.pointB;
                updateLoopMarkers();
            }
			return true;
		}
	};

    private final OnClickListener setBListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
            if (service != null) {
            	loopEnd = service.player.setPointB(service.player.getCurrentPosition());
                loopStart = service.player.pointA;
                updateLoopMarkers();
            }
            show(10000);
		}
	};

    private final OnLongClickListener setBLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
            if (service != null) {
            	// A long press moves B to the full duration through the service, again without
            	// resetting the hide timer.
            	loopEnd = service.setLoopEnd(service.getDuration());
                loopStart = service.player.pointA;
                updateLoopMarkers();
            }
			return true;
		}
	};

    private final OnClickListener repeatListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
            if (service != null) {
            	// Flips between mode 0 and mode 1, each with its own icon; the mode is not changed
            	// when there is no service.
            	if (repeatMode == 0) {
            		repeatMode = 1;
            		repeatButton.setImageResource(Resources.Drawable.ic_media_repeat_once_btn);
            	} else {
            		repeatMode = 0;
            		repeatButton.setImageResource(Resources.Drawable.ic_media_repeat_off_btn);
            	}
            	service.setRepeatMode(repeatMode);
            }
            show(10000);
		}
	};
	
    /**
     * Created with no arguments, so it runs its messages on the thread that builds the controller.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case 1: // hide the controls
                	hide();
                    break;
                case 2: // refresh volume and progress
                	updateVolumeBar();
                    pos = updateProgress();
                    // Refreshing stops during a drag or while hidden; show starts it again.
                    if (!tracking && visible) {
                        msg = obtainMessage(2);
                        // Adjust refresh period corresponding to service status
                        long delayMillis = (service.playing) ? 1000 - (pos % 1000) : 1000; 
                        // Example: while playing at 12340 ms the next refresh comes 660 ms later,
                        // on the next whole second; while paused it comes every 1000 ms.
                        sendMessageDelayed(msg, delayMillis);
                    }
                    break;
            }
        }
    };

	android.support.v4.d.a gestureDetector;
	
	@Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    public void release() {
        if (!released) {
        	released = true;
        }
    }

	/**
	 * A non-null service receives the current repeat mode and updates the play icon. null removes
	 * every queued hide and refresh message.
	 */
	public void setService(MediaPlaybackService service) {
        this.service = service;
        if (this.service == null) {
        	// The handler's queue is cleared but the handler kept, so hide still works and show
        	// (which returns early while service is null) runs again once a service is set.
        	handler.removeCallbacksAndMessages(null);
        	return;
        }
        // Apply repeat mode
        this.service.setRepeatMode(repeatMode);
        updatePlayButton();
	}

	// The parent view takes taps only from here on, once there is a video to control.
	void onPrepared() {
		if (parentView != null) parentView.setEnabled(true);
		// Loop markers are loaded from the player as soon as a video is ready, before any A or B
		// press.
		loopStart = service.player.pointA;
		loopEnd = service.player.pointB;
		updateLoopMarkers();
		show(10000);
	}

	/**
	 * Both playback callbacks ignore their argument and only refresh the play icon from
	 * service.playing.
	 */
	void onPlayback(boolean started) {
		updatePlayButton();
	}

	void onPlayState(boolean playing) {
		updatePlayButton();
	}

	// A seek that moved the position already holds the jog's last step, so it is not added again.
	void onSeekComplete(boolean posChanged) {
		jogging = false;
		if (posChanged) prevPosDiff = 0;
		// A queued slider target goes first: it is sent and cleared. A finished drag then waits
		// for a later completion with nothing pending before finishSeek runs.
		if (pendingSeekPos >= 0) {
			service.seek(pendingSeekPos);
			pendingSeekPos = -1;
		} else if (hideAfterSeek) {
			finishSeek();
		}
		// Cleared on every completion, so a drag that ends with no move since the last completion
		// finishes at once in onStopTrackingTouch.
		seekChanged = false;
	}
	
    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
		public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.a.a(event);
        }
	};    

    private final OnSeekBarChangeListener volumeListener = new OnSeekBarChangeListener() {
	    @Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    	// Updates from updateVolumeBar only change the icon level; only user drags set the
	    	// stream volume, with flags 0, so no system volume panel is shown.
	    	if (audioManager != null) {
	    		if (fromUser) {
	    			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
	    		}
		    	volumeImage.setImageLevel(seekBar.getProgress());
	    	}
		}

	    @Override
		public void onStartTrackingTouch(SeekBar seekBar) {
	    	adjustingVolume = true;
    		show(3600000);
	    }

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			adjustingVolume = false;
			show(10000);
		}
	};

	/**
	 * Updates the progress bar and the time labels; returns the position.
	 */
	int updateProgress() {
		int pos = 0;
        // During a drag, or without a service, it returns 0 and leaves the views as the drag set
        // them.
        if (service == null || tracking) {
            return pos;
        }
        long position = service.getPosition();
        long duration = service.getDuration();
        if (progressBar != null) {
            // With a zero or unknown duration the bar stays as it is, but the labels still update.
            // Example: 30000 of 120000 ms gives 250.
            if (duration > 0) {
                pos = (int) (1000L * position / duration);
                progressBar.setProgress(pos);
            }
        }
        if (totalTimeView != null)
            totalTimeView.setText(formatTime(duration));
        if (currentTimeView != null)
            currentTimeView.setText(formatTime(position));
        // Returns the position in milliseconds cast to int, not the bar value; the handler uses it
        // to line refreshes up with whole seconds.
        return (int) position;
    }
    
    /**
     * Formats milliseconds as [h:]mm:ss.
     */
    final String formatTime(long milliseconds) {
        // Example: 3725000 ms gives 3725 s and "1:02:05". 65000 ms gives "  01:05", with two
        // leading spaces and no hour field.
        long totalSeconds = milliseconds / 1000;
        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) (totalSeconds / 60 % 60);
        int hours   = (int) (totalSeconds / 3600);
        
        // The Formatter appends to the shared builder, so the builder must be emptied first or the
        // text of earlier calls would be returned too.
        formatBuilder.setLength(0);
        return (hours > 0) ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                           : formatter.format("  %02d:%02d", minutes, seconds).toString();
    }
    
	void updatePlayButton() {
	    if ((controlRoot == null) || (pauseButton == null) || (service == null)) {
	        return;
	    }
	
	    if (service.playing) {
	        pauseButton.setImageResource(Resources.Drawable.ic_media_pause);
	    } else {
	        pauseButton.setImageResource(Resources.Drawable.ic_media_play);
	    }
	}

	/**
	 * Markers use the slider's thousandths scale: A at 15000 ms of 60000 ms sits at 250. Nothing
	 * is drawn while the duration is 0 or less.
	 */
	void updateLoopMarkers() {
        if (progressBar != null) {
            long duration = service.getDuration();
            if (duration > 0) {
	            long posA = 1000 * loopStart / duration;
	            long posB = 1000 * loopEnd / duration;
	            progressBar.setPositionA((int) posA);
	            progressBar.setPositionB((int) posB);
            }
        }
	}
	
	/**
	 * Stops the refresh cycle and hides both roots; an IllegalArgumentException from this is
	 * swallowed and the state is still marked hidden. Sets jogDial.angle back to 0.
	 */
	public void hide()  {
		if (visible) {
			try {
				handler.removeMessages(2);
				volumeRoot.setVisibility(View.GONE);
				controlRoot.setVisibility(View.GONE);
			} catch (IllegalArgumentException ex) {}
			visible = false;
			jogDial.angle = 0.0f;
		}
	}
	
	void updateVolumeBar() {
		if (!adjustingVolume) {
			// Update volume bar
			volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}

	/**
	 * The timeout is in milliseconds: 10000 is the normal hide delay, 3600000 keeps the controls
	 * up during a touch or drag, and 0 leaves any scheduled hide as it is.
	 */
	public void show(int timeout) {
        if (service == null) return;
	    // Only the first show after a hide makes the roots visible and refreshes at once; later
	    // calls only rearm the timers.
	    if (!visible) {
	    	volumeRoot.setVisibility(View.VISIBLE);
	    	controlRoot.setVisibility(View.VISIBLE);
	    	updateVolumeBar();
	        updateProgress();
	        if (pauseButton != null)
	            pauseButton.requestFocus();
	        controlRoot.requestFocus();
	        visible = true;
	    }
	    updatePlayButton();
	    // Each call posts a refresh, which then posts itself again while the controls are visible
	    // and no drag is running.
	    handler.sendEmptyMessage(2);
	
	    // The old hide message is removed before the new one is posted, so only the latest timeout
	    // counts.
	    Message msg = handler.obtainMessage(1);
	    if (timeout != 0) {
	        handler.removeMessages(1);
	        handler.sendMessageDelayed(msg, timeout);
	    }
	}

	/**
	 * Single-choice list of audio tracks. It reads its items and checked index from its arguments,
	 * and reports each tap at once to the context, which must implement AudioTrackListener.
	 */
	public final static class AudioTrackDialog extends android.support.v4.app.g {
		private CharSequence[] items;
		private AudioTrackListener listener;
		private int checkedItem;
		
		public interface AudioTrackListener {
			void onAudioTrackSelected(int selected);
		}
		
		@Override
		public void a(Context context) {
			super.a(context);
			
			try {
				listener = (AudioTrackListener) context;
			} catch (ClassCastException e) {
				throw new ClassCastException(context.toString() + " must implement DialogEventListener");
			}
			
			// These keys match the ones AudioTrackButtonListener writes; a checked index of -1
			// shows no item checked.
			items = p.getCharSequenceArray("listitems");
			checkedItem = p.getInt("checkeditem");
		}
		
		@Override
		public Dialog c() {
			return new AlertDialog.Builder(i()).
			setTitle(Resources.String.audio_track_title).
			setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index is reported on each tap, before OK; the OK button only closes the
					// dialog.
					if (listener != null) {
						listener.onAudioTrackSelected(which);
					}
				}
			}).
			setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).
			create();
		}
	}	
	/**
	 * Same as AudioTrackDialog but for subtitles. Index 0 is the "OFF" entry that
	 * SubtitleTrackButtonListener puts first, so the listener receives the track index plus one.
	 */
	public final static class SubtitleTrackDialog extends android.support.v4.app.g {
		private CharSequence[] items;
		private SubtitleTrackListener listener;
		private int checkedItem;
		
		public interface SubtitleTrackListener {
			void onSubtitleTrackSelected(int selected);
		}
		
		@Override
		public void a(Context context) {
			super.a(context);
			
			try {
				listener = (SubtitleTrackListener) context;
			} catch (ClassCastException e) {
				throw new ClassCastException(context.toString() + " must implement DialogEventListener");
			}
			
			items = p.getCharSequenceArray("listitems");
			checkedItem = p.getInt("checkeditem");
		}
		
		@Override
		public Dialog c() {
			return new AlertDialog.Builder(i()).
			setTitle(Resources.String.subtitle_track_title).
			setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onSubtitleTrackSelected(which);
					}
				}
			}).
			setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).
			create();
		}
	}

}
