/*
 * Binds a name field and an optionally shown locale field to the EditableState supplied by the
 * host activity. Every edit is written straight into that state, and focus changes and real text
 * changes tell the host to start or end editing through EditableActivity; the fragment itself
 * never saves. The host can call setErrorMessage to flag the name and closeEditing to dismiss the
 * keyboard when it is done.
 */
package nl.renmelix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import nl.renmelix.state.EditableState;
import nl.renmelix.wk2014_base.R;

/**
 * Edits the name (and, when the state includes it, the locale) of the host's EditableState. Any
 * focus or change expands the host's save/cancel sheet; the host saves.
 */
public abstract class EditViewFragment<E extends EditableState> extends StandardFragment {

    /**
     * The host activity must implement this; without it the fragment binds nothing.
     */
    public interface EditableActivity<E> {
        void startEditing();

        void endEditing();

        E getEditableState();
    }

    private TextInputLayout nameLayout;
    private EditText nameEdit;
    private EditText localeEdit;

    @SuppressWarnings("unchecked")
    protected EditableActivity<E> getEditableActivity() {
        return getActivity() instanceof EditableActivity ? (EditableActivity<E>) getActivity() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_view, container, false);
        nameLayout = view.findViewById(R.id.edit_name_layout);
        nameEdit = view.findViewById(R.id.edit_name);
        localeEdit = view.findViewById(R.id.edit_locale);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditableActivity<E> host = getEditableActivity();
        // With no host or no state the fields stay blank and get no listeners, so edits go
        // nowhere.
        final E state = host == null ? null : host.getEditableState();
        if (state == null) {
            return;
        }
        boolean editable = !state.isReadOnly();

        // A limit of zero or less means no length filter is applied.
        if (state.getMaxNameLength() > 0) {
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(state.getMaxNameLength())});
        }
        // The texts are set before the watchers are attached, so filling the fields does not start
        // editing.
        nameEdit.setText(state.getName());
        nameEdit.setEnabled(editable);
        view.findViewById(R.id.edit_locale_layout).setVisibility(state.includeLocale() ? View.VISIBLE : View.GONE);
        localeEdit.setText(state.getLocale());
        localeEdit.setEnabled(editable);

        // Both fields share this listener: gaining focus starts editing and losing it ends editing
        // on the host.
        View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
            if (hasFocus) {
                host.startEditing();
            } else {
                host.endEditing();
            }
        };
        nameEdit.setOnFocusChangeListener(focusListener);
        localeEdit.setOnFocusChangeListener(focusListener);

        nameEdit.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only text that differs from the state counts, so writing back the same text
                // neither sets the state again nor starts editing.
                if (!Objects.equals(s.toString(), state.getName())) {
                    state.setName(s.toString());
                    // Typing clears any error the host set through setErrorMessage.
                    nameLayout.setError(null);
                    host.startEditing();
                }
            }
        });
        localeEdit.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!Objects.equals(s.toString(), state.getLocale())) {
                    state.setLocale(s.toString());
                    host.startEditing();
                }
            }
        });
    }

    public void setErrorMessage(String msg) {
        // The layout is null until onCreateView has run, and an error set before then is dropped.
        if (nameLayout != null) {
            nameLayout.setError(msg);
        }
    }

    /**
     * Hides the keyboard and takes the focus away from the fields.
     */
    public void closeEditing() {
        View view = getView();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Clearing the focus of a focused field fires the focus listener with false, so the host
        // also gets endEditing.
        nameEdit.clearFocus();
        localeEdit.clearFocus();
    }

    /**
     * Lets the watchers above override only afterTextChanged.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
