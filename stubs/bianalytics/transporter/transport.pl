#!/usr/bin/perl
# Stand-in for the transporter, a host program we don't have. GlobDeleteMove runs it as
# perl -I ... transport.pl <jobid> <mode>. It prints the job id and mode it was asked to transport
# on standard output and one line on standard error, and transports nothing.
use strict;
use warnings;

my ($jobid, $mode) = @ARGV;
print "transport.pl stand-in: job $jobid mode $mode\n";
print STDERR "transport.pl stand-in: nothing transported for job $jobid\n";
