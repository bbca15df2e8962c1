/*
 * Stand-in for the TiNet online customer-service SDK (a chat service that can't be had here): the chat
 * page. It says that the service can't be reached and keeps the function entries the app chose.
 */
package com.tinet.oskit.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tinet.oskit.model.Function;

import java.util.ArrayList;
import java.util.List;

public class SessionFragment extends Fragment {
    /** The message shown while no agent can be reached. */
    public static final String OFFLINE_TEXT = "在线客服暂时无法连接，请稍后再试";
    private final List<Function> functions = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView status = new TextView(inflater.getContext());
        status.setText(OFFLINE_TEXT);
        root.addView(status);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        funcList(new ArrayList<>());
    }

    /** The function entries of the chat page's panel; subclasses choose them and pass them on. */
    protected void funcList(List<Function> funcs) {
        functions.clear();
        functions.addAll(funcs);
    }

    public List<Function> getFunctions() {
        return functions;
    }
}
