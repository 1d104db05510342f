package net.ku.ku.activity.announcement.personalMessage

const val RecordTag = "#TransactionRecords#"
/**
 * Collapse animation length in milliseconds.
 */
const val AnnouncementAnimDuration = 200L
