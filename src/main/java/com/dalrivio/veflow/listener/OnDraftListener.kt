package com.dalrivio.veflow.listener

/**
 * The draft-home fragments' older name for their host's navigation (HomeActivity implements
 * EditorNavigator).
 */
typealias OnDraftListener = EditorNavigator
