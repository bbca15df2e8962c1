package com.dalrivio.veflow.listener

/**
 * FlowMenuController's older name for the editor's player host (PictureFlowActivity implements
 * VideoHost).
 */
typealias OnFlowListener = VideoHost
