/*
 * Runs one chat conversation on screen. Typed or spoken text becomes a user bubble and is appended
 * to the conversation JSON. The whole conversation is then posted to the chat service on a new
 * thread, and the reply comes back through a main-looper Handler as an assistant bubble or an
 * error bubble. Voice input first passes the RECORD_AUDIO permission, then uses a SpeechRecognizer
 * that is created once and reused, and its first result fills the input. onViewCreated must run
 * before setInputText or startVoiceInput, since both use the views it looks up.
 */
package ai.chat.assistant.shortcuts.fragment;

import ai.chat.assistant.R;
import ai.chat.assistant.ui.activity.MainActivity;
import ai.chat.assistant.util.PremiumChecker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The chat page: the Chat tab of MainActivity and the panel of DirectChatActivity. Each message
 * goes to the chat service at R.string.chat_service_url together with the conversation so far.
 */
public class ChatFragment extends Fragment {

    /**
     * Set true at the end of onViewCreated, once the views are bound, so outside code can tell
     * that setInputText and startVoiceInput are usable; nothing here sets it back to false.
     */
    public boolean isInitialized;

    /**
     * True while the listening card shows: listen sets it, and a recognizer result or error clears
     * it through hideSpeechCard.
     */
    public boolean speechCardVisible;

    private EditText input;

    private LinearLayout messageList;

    private ScrollView scrollView;

    private View speechCard;

    /**
     * Created on the first listen and reused by later ones, which only call startListening again;
     * released in onDestroy.
     */
    private SpeechRecognizer recognizer;

    /**
     * True when voice input started by itself: its result is sent at once instead of being left
     * in the input.
     */
    private boolean autoVoice;

    /**
     * The conversation so far in the chat service's format: {"role": "user"|"assistant",
     * "content": text}. A message the service never answered stays in it.
     */
    private final JSONArray conversation = new JSONArray();

    /**
     * The source string is read back in onViewCreated, where only the direct-chat page source can
     * start voice input by itself. onViewCreated reads getArguments without a null check, so the
     * fragment must be built here.
     */
    public static ChatFragment newInstance(String source) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        input = view.findViewById(R.id.etMessage);
        messageList = view.findViewById(R.id.layoutMessages);
        scrollView = view.findViewById(R.id.svMessages);
        speechCard = view.findViewById(R.id.cardSpeech);

        view.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInput();
            }
        });

        // Voice started from the mic button only fills the input; the user still has to press
        // send.
        view.findViewById(R.id.btnMic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceInput(false);
            }
        });

        // A shortcut's Start chat that arrived before this page existed left its text in the
        // activity; it is taken once.
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity.getCurrentSource() != null) {
                setInputText(mainActivity.getCurrentSource());
                mainActivity.setCurrentSource(null);
            }
        }

        isInitialized = true;

        String source = getArguments().getString("source");
        // Auto voice needs both conditions: the page opened as the direct-chat panel and the
        // stored auto-voice flag on. The recognized text is then sent without a tap.
        if (getString(R.string.source_direct_chat_page).equals(source)
                && PremiumChecker.isAutoVoiceChatEnabled(getActivity())) {
            startVoiceInput(true);
        }
    }

    public void setInputText(String text) {
        input.setText(text);
        // Moves the caret to the end, so typing continues after the inserted text.
        input.setSelection(input.getText().length());
    }

    /**
     * Asks for RECORD_AUDIO first when it is missing; listening then starts once it is granted.
     */
    public void startVoiceInput(boolean auto) {
        // Stored before any permission request, so the choice is still there when
        // onRequestPermissionsResult later calls listen.
        autoVoice = auto;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions routes the answer to this fragment's
            // onRequestPermissionsResult below.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 3001);
        } else {
            listen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant starts listening; a denial, or an empty result from a cancelled request,
        // does nothing and the card stays hidden.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listen();
        }
    }

    private void listen() {
        speechCardVisible = true;
        speechCard.setVisibility(View.VISIBLE);

        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
            recognizer.setRecognitionListener(new RecognitionListener() {
                @Override
                public void onResults(Bundle results) {
                    hideSpeechCard();
                    // Only the first candidate is used; a null or empty list leaves the input as
                    // it was and sends nothing.
                    ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    if (texts != null && !texts.isEmpty()) {
                        setInputText(texts.get(0));
                        if (autoVoice) {
                            sendInput();
                        }
                    }
                }

                @Override
                public void onError(int error) {
                    // Any recognizer error only hides the card; no message is shown and the input
                    // is unchanged.
                    hideSpeechCard();
                }

                @Override
                public void onReadyForSpeech(Bundle params) {
                }

                @Override
                public void onBeginningOfSpeech() {
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                }

                @Override
                public void onBufferReceived(byte[] buffer) {
                }

                @Override
                public void onEndOfSpeech() {
                }

                @Override
                public void onPartialResults(Bundle partialResults) {
                }

                @Override
                public void onEvent(int eventType, Bundle params) {
                }
            });
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form language model suits dictated sentences rather than short commands.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizer.startListening(intent);
    }

    private void hideSpeechCard() {
        speechCardVisible = false;
        speechCard.setVisibility(View.GONE);
    }

    /**
     * Shows the input as the user's message and posts the whole conversation to the chat service
     * on a background thread; the reply, or an error line, is shown on the main thread.
     */
    private void sendInput() {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.message_message_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        input.setText("");
        // The user's message joins conversation before the snapshot below, so the request carries
        // it as the last entry.
        addMessage(text, R.drawable.chat_bubble_user, Gravity.END);
        remember("user", text);

        // The snapshot is taken as a string on the main thread and parsed again on the worker.
        // Messages added to conversation while this request runs therefore don't change what it
        // sends, and the JSONArray is never read off the main thread.
        final String messages = conversation.toString();
        final String model = getString(R.string.chat_model);
        final String url = getString(R.string.chat_service_url);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                try {
                    // Request body shape: {"model": model, "messages": [{"role": ..., "content":
                    // ...}, ...]}.
                    String body = new JSONObject().put("model", model)
                            .put("messages", new JSONArray(messages)).toString();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // Any 2xx status counts as success, e.g. 200 / 100 = 2; a 404 gives 4, leaves
                    // reply null and ends in the error bubble.
                    if (connection.getResponseCode() / 100 == 2) {
                        // The \A delimiter matches only at the start of input, so next() returns
                        // the whole response body as one token.
                        String json = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                        // Reads choices[0].message.content; a missing key or an empty choices
                        // array throws, and the catch below turns that into no reply.
                        reply = new JSONObject(json).getJSONArray("choices").getJSONObject(0)
                                .getJSONObject("message").getString("content");
                    }
                    connection.disconnect();
                } catch (Exception ignored) {
                    // The service is down or answered something unreadable: reply stays null.
                }

                final String answer = reply;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have left its activity while the request ran; the reply
                        // is then dropped, since getString and the inflation in addMessage need a
                        // host.
                        if (getActivity() == null) {
                            return;
                        }
                        if (answer == null) {
                            addMessage(getString(R.string.message_chat_service_error),
                                    R.drawable.chat_bubble_error, Gravity.CENTER_HORIZONTAL);
                        } else {
                            // Stored before display, so the next request's history includes this
                            // answer right after the user message it replies to.
                            remember("assistant", answer);
                            addMessage(answer, R.drawable.chat_bubble_assistant, Gravity.START);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * These puts use string keys and string values, so the JSONException declared by put is not
     * expected and is dropped.
     */
    private void remember(String role, String content) {
        try {
            conversation.put(new JSONObject().put("role", role).put("content", content));
        } catch (JSONException ignored) {
        }
    }

    private void addMessage(String text, int background, int gravity) {
        // Inflated with messageList as the parent but not attached, so the row gets
        // LinearLayout.LayoutParams, which the cast below relies on.
        TextView row = (TextView) LayoutInflater.from(getActivity())
                .inflate(R.layout.item_chat_message, messageList, false);
        row.setText(text);
        row.setBackgroundResource(background);
        ((LinearLayout.LayoutParams) row.getLayoutParams()).gravity = gravity;
        messageList.addView(row);

        // The scroll is posted so it runs after layout, when messageList's height already includes
        // the new row.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, messageList.getHeight());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the recognizer created in listen; it is null when voice input was never used.
        if (recognizer != null) {
            recognizer.destroy();
        }
    }
}
